/*
 * Loads files bundled in the app's assets through the Context's AssetManager. readAssetText
 * decodes what readAssetBytes reads as UTF-8; it and openAsset print failures and return null,
 * while readAssetBytes passes IOException to the caller.
 */
package com.mivelix.coreandroid;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class AssetUtils {

	public static String readAssetText(Context context, String assetName) {
		try {
			return new String(readAssetBytes(context, assetName), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// should not come here (UTF-8 should be available)
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * The caller owns the returned stream and must close it.
	 */
	public static InputStream openAsset(Context context, String assetName) {
		// we need the asset manager
		AssetManager assetManager = context.getAssets();

		InputStream in = null;
		try {
			// first open the file
			in = assetManager.open(assetName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return in;
	}
	
	public static byte[] readAssetBytes(Context context, String assetName) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = null;
		try {
			in = context.getAssets().open(assetName);
			byte[] buffer = new byte[8192];

			// Copies in chunks of up to 8192 bytes until read returns -1 at the end of the asset.
			while (true) {
				int n = in.read(buffer);
				if (n == -1)
					break;

				out.write(buffer, 0, n);
			}
		} finally {
			// The nested finally still closes the output buffer if closing the asset stream
			// throws.
			try {
				if (in != null)
					in.close();
			} finally {
				out.flush();
				out.close();
			}
		}
		return out.toByteArray();
	}



}
