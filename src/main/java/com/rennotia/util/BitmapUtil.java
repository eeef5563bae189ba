/*
 * Scales bitmaps with a Matrix and shrinks them by re-encoding as JPEG at falling quality until
 * the bytes fit a size limit, then decodes the result back into a Bitmap. It can also write a
 * bitmap to a JPEG file. zoomImg scales each axis to the requested size and always passes the
 * result through compressImage, while compressionBitmap keeps the aspect ratio and takes the size
 * limit as a parameter.
 */
package com.rennotia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.rennotia.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {
	/**
	 * 缩放原图
	 * 
	 * @param bm
	 *            位图
	 * @param newWidth
	 *            新的宽
	 * @param newHeight
	 *            新的高
	 * @return 缩放后的图片
	 */
	public static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
		if (bm == null) {
			return null;
		}
		// 获得图片的宽高
		int width = bm.getWidth();
		int height = bm.getHeight();
		// 计算缩放比例
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix,
				true);
		newbm = compressImage(newbm);
		return newbm;
	}

	/**
	 * 压缩比率，按内存的大小进行压缩图片
	 * 
	 * @param bitmap
	 *            位图
	 * @return
	 */
	public static Bitmap compressImage(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
		int quality = 100;
		int bsize = 100;
		// Size is counted in whole KB by integer division, so up to 101*1024-1 bytes passes. The
		// first pass re-encodes at 100, then quality drops by 10. E.g. 300 KB at 100, 150 KB at
		// 90, then 80 KB at 80 stops there. After the pass at quality 0 the loop ends regardless,
		// so the result can stay above 100 KB.
		while (baos.toByteArray().length / 1024 > bsize && quality >= 0) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩（最低质量为0）
			baos.reset();// 重置baos即清空baos
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);// 这里压缩quality%，把压缩后的数据存放到baos中
			quality -= 10;// 每次都减少10
		}
		ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		Bitmap newbm = BitmapFactory.decodeStream(bais);// 把ByteArrayInputStream数据生成图片
		return newbm;
	}

	/**
	 * 压缩位图
	 * 
	 * @param bm
	 *            原位图
	 * @param iw
	 *            压缩为宽iw,宽高其中有一个大于0，即可按照其中指定的数值进行压缩到图片大小为指定的bmpSize值
	 * @param ih
	 *            压缩为高ih，宽高其中有一个大于0，即可按照其中指定的数值进行压缩到图片大小为指定的bmpSize值
	 * @param bmpSize
	 *            压缩到图片的大小，单位（kb）
	 * @return 压缩后的位图
	 */
	public static Bitmap compressionBitmap(Bitmap bm, int iw, int ih, int bmpSize) {
		if (bm == null) {
			return null;
		}
		if (iw > 0 || ih > 0) {
			int width = bm.getWidth();
			int height = bm.getHeight();
			float scaleWidth = 0;
			// With iw set, one ratio from the width scales both axes and ih is ignored; ih decides
			// only when iw is unset. E.g. 800x600 with iw 400 gives 0.5, so 400x300.
			if (iw > 0) {
				scaleWidth = ((float) iw) / width;
			}
			float scaleHeight = 0;
			if (ih > 0) {
				scaleHeight = ((float) ih) / height;
			}
			// 取得想要缩放的matrix参数
			Matrix matrix = new Matrix();
			if (scaleWidth > 0) {
				matrix.postScale(scaleWidth, scaleWidth);
			} else {
				if (scaleHeight > 0) {
					matrix.postScale(scaleHeight, scaleHeight);
				} else {
					if (scaleWidth > 0 && scaleHeight > 0) {
						matrix.postScale(scaleWidth, scaleHeight);
					}
				}
			}
			try {
				bm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
		if (bmpSize > 0) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try {
				bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			int quality = 100;
			// Same stepping as compressImage, with bmpSize in KB as the limit.
			while (baos.toByteArray().length / 1024 > bmpSize && quality >= 0) { // 循环判断如果压缩后图片是否大于bmpSize kb,大于继续压缩（最低质量为0）
				baos.reset();
				try {
					bm.compress(Bitmap.CompressFormat.JPEG, quality, baos);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
				quality -= 10;
			}
			ByteArrayInputStream bais = new ByteArrayInputStream(
					baos.toByteArray());
			try {
				bm = BitmapFactory.decodeStream(bais, null, null);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
		return bm;
	}

	/**
	 * 保存图片
	 * 
	 * @param context
	 *            上下文
	 * @param bitmap
	 *            位图
	 * @param name
	 *            比如 BIConstant.cacheImage+FileName
	 */
	public static void saveImage(Context context, Bitmap bitmap, String name) {
		if (bitmap != null) {
			// Only BIConstant.cacheImage is created, not the parent of name, so name must lie in
			// that directory or in one that already exists.
			File file = new File(BIConstant.cacheImage);
			if (!file.exists()) {
				file.mkdirs();
			}
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(name);
				try {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				BIToast.makeText(context, R.string.image_save_failed);
			} finally {
				try {
					if (out != null) {
						out.flush();
						out.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
