/*
 * Immutable record of one decode outcome; the copy constructor copies all eight fields.
 */
package com.mivelix.decoder;

public class PTDecodeResult
{
	public PTDecodeResult(PTDecodeResult r)
	{
		name = r.name;
		number = r.number;
		scale = r.scale;
		angle = r.angle;
		reversed = r.reversed;
		coreid = r.coreid;
		rebuild = r.rebuild;
		decodeTime = r.decodeTime;
	}

	/**
	 * id is stored as number, userid as coreid and reverse as reversed.
	 */
	public PTDecodeResult(String name, int id, float scale, float angle, boolean reverse, int userid, boolean rebuild,
			long decodeTime)
	{
		this.name = name;
		this.number = id;
		this.scale = scale;
		this.angle = angle;
		this.reversed = reverse;
		this.coreid = userid;
		this.rebuild = rebuild;
		this.decodeTime = decodeTime;
	}

	public final String name;
	public final int number;
	public final float scale;
	public final float angle;
	public final boolean reversed;
	public final int coreid;
	public final boolean rebuild;
	public final long decodeTime;

	@Override
	public String toString()
	{
		// angle is printed through Math.toDegrees, so it is held in radians.
		return name + " number=" + number + " scale=" + scale + " angle=" + Math.toDegrees(angle)
				+ " reversed=" + reversed + " rebuild=" + rebuild + " decodeTime=" + decodeTime;
	}
}
