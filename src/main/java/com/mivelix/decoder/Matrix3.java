/*
 * A 3x3 float matrix for 2D homogeneous transforms, indexed cells[row][column]. Each setter
 * overwrites all nine cells, so transforms replace each other rather than combine. The translation
 * sits in column 2, the layout for multiplying column vectors (x, y, 1).
 */
package com.mivelix.decoder;

public class Matrix3 {
	float[][] cells;
	
	public Matrix3() {
		cells = new float[3][3];
	}
	
	/**
	 * Stores the given array itself, so changes through either reference are seen by both.
	 */
	public Matrix3(float[][] cells) {
		this.cells = cells;
	}
	
	public void setIdentity() {
		cells[0][0] = 1; cells[0][1] = 0; cells[0][2] = 0;
		cells[1][0] = 0; cells[1][1] = 1; cells[1][2] = 0;
		cells[2][0] = 0; cells[2][1] = 0; cells[2][2] = 1;
	}
	
	public void setRotation(float theta) {
		float cosT = (float)Math.cos(theta);
		float sinT = (float)Math.sin(theta);
		cells[0][0] = cosT; cells[0][1] = -sinT; cells[0][2] = 0;
		cells[1][0] = sinT; cells[1][1] = cosT;  cells[1][2] = 0;
		cells[2][0] = 0;    cells[2][1] = 0;    cells[2][2] = 1;
	}

	public void setTranslation(float x, float y) {
		cells[0][0] = 1; cells[0][1] = 0; cells[0][2] = x;
		cells[1][0] = 0; cells[1][1] = 1; cells[1][2] = y;
		cells[2][0] = 0; cells[2][1] = 0;  cells[2][2] = 1;
	}
	
}
