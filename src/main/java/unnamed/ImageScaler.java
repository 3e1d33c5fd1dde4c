package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageScaler {

    /**
     * Изменяет размер изображения по сырым пикселям методом ближайшего соседа
     */
    public static Image scaleImage(Image image, int newWidth, int newHeight) {
    	System.gc(); // вызываем мусорщика для освобождения места в памяти
      Object rgbTemp = null;
    // Source and result arrays each take 4 bytes per pixel; a 100x100 source alone needs 40,000
    // bytes.
    final int iw = image.getWidth(); //original image width
    final int ih = image.getHeight(); //original image height
    //allocate memory
    final int[] rgbDataSrc = new int[iw * ih]; //source pixel array
    //Fill the source pixel array
    image.getRGB(rgbDataSrc, 0, iw, 0, 0, iw, ih);
    // newWidth and newHeight must be at least 1, because the first step always writes index 0 of
    // each table.
    final int[] rgbTableY = new int[newHeight]; //source row for each destination row
    final int[] rgbTableX = new int[newWidth]; //source column for each destination column
    //walk both heights in step; the larger one gives the number of steps
    int ysrc = 0;
    int ydest = 0;
    int ysrcAcc = 0;
    int ydestAcc = 0;
    // Each step adds ih and newHeight to the two accumulators, and passing ysteps moves that index
    // on by one. A destination row keeps the last source row written to it: 2 rows to 4 gives
    // [0,0,1,1], and 4 rows to 2 gives [1,3].
    int ysteps = ih > newHeight ? ih : newHeight;
    for (int step = 0; step <= ysteps; step++) {
      rgbTableY[ydest] = ysrc;
      ysrcAcc += ih;
      ydestAcc += newHeight;
      if (ysrcAcc > ysteps) {
        ysrcAcc -= ysteps;
        ysrc++;
      }
      if (ydestAcc > ysteps) {
        ydestAcc -= ysteps;
        ydest++;
      }
    }
    //same for the widths
    int xsrc = 0;
    int xdest = 0;
    int xsrcAcc = 0;
    int xdestAcc = 0;
    int xsteps = iw > newWidth ? iw : newWidth;
    for (int step = 0; step <= xsteps; step++) {
      // The short cast leaves column indexes unchanged only below 32768.
      rgbTableX[xdest] = (short) xsrc;
      xsrcAcc += iw;
      xdestAcc += newWidth;
      if (xsrcAcc > xsteps) {
        xsrcAcc -= xsteps;
        xsrc++;
      }
      if (xdestAcc > xsteps) {
        xdestAcc -= xsteps;
        xdest++;
      }
    }
    //allocate memory
    int[] rgbDataDest = new int[newWidth * newHeight];
    //produce values for the output array
    ydest = 0;
    int yind = 0;
    // -1 matches no table entry, so the first destination row is always filled from the source and
    // the copy never reads before index 0.
    int lastRow = -1;
    for (int ypos = 0; ypos < newHeight; ypos++) {
      if (lastRow == rgbTableY[ypos]) {
        //same source row as before: repeat the previous destination row
        System.arraycopy(rgbDataDest, ydest - newWidth, rgbDataDest, ydest, newWidth);
      } else {
        // Source pixels are stored row after row, so source row r starts at r * iw.
        yind = rgbTableY[ypos] * iw;
        int xind = 0;
        for (xdest = 0; xdest < newWidth; xdest++) {
          rgbDataDest[ydest + xind] = rgbDataSrc[yind + rgbTableX[xdest]];
          xind++;
        }
      }
      lastRow = rgbTableY[ypos];
      ydest += newWidth;
    }
    // true keeps the alpha byte of each pixel.
    return Image.createRGBImage(rgbDataDest, newWidth, newHeight, true); //create the scaled picture
  }
}
