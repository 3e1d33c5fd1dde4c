/*
 * Loads a bundled image from a folder named after AppConfig.resolution, with its first x turned
 * into an underscore. For example, 240x320 and bg.png load /res/240_320/bg.png.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

import com.solriLin.AppConfig;

/**
 * 获取Image
 */
public final class ImageLoader {

    /**
     * 获取图片
     */
	public static Image loadImage(String resource) throws IOException {
		String resolution = AppConfig.resolution;

		if (resolution.indexOf("x") == -1) {
			resolution = resolution;
		} else {
			resolution = new StringBuffer()
             .append(AppConfig.resolution.substring(0, AppConfig.resolution.indexOf("x")))
			 .append("_")
             .append(AppConfig.resolution.substring(
					    AppConfig.resolution.indexOf("x") + 1,
					    AppConfig.resolution.length())
			 )
			 .toString();
		}

		return Image.createImage("/res/" + resolution + "/" + resource);
	}
}
