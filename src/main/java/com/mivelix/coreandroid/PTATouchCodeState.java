/*
 * Recognition stage of a touch code; PTAControl treats only TouchcodeVerified as verified.
 */
package com.mivelix.coreandroid;

public enum PTATouchCodeState {
	TouchcodeNone,
	TouchcodeUnknown,
	TouchcodeVerified,
	TouchcodePrePhaseOne,
	TouchcodePrePhaseTwo,
	TouchcodePrePhaseThree,
	TouchcodeMediaFailure,
	TouchcodeInteractionFailure,
	TouchcodeDetectionFailure
}
