/*
 * Swing component that turns a raster grid into a color-classed picture and paints it. Each create
 * method gets classification ranges from an info reader on the raster file. It builds one color
 * per range by stepping the hue down from blue and colors each cell by the range that contains it,
 * with no-data cells white. createNewImage parses the raster as text. createNewImage2 stacks
 * strips built by getImagePart. createNewImage3 reads a resampled grid through GDAL, sized by
 * calcOptimalSize, and adds a legend. setImage installs the result for paintComponent, and
 * origImage keeps the source that scaleImage resizes.
 */
package org.wellelia.helpers;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.imageio.ImageIO;
import javax.swing.JComponent;

import org.gdal.gdal.Band;
import org.gdal.gdal.Dataset;
import org.gdal.gdalconst.gdalconstConstants;
import org.wellelia.RasterFileInformation;
import org.wellelia.inforeader.EInfo;
import org.wellelia.inforeader.EqualBreaksValues;
import org.wellelia.inforeader.InfoReader;
import org.wellelia.inforeader.JenksOptimalBreaksValues;

public class ViewImageDraw extends JComponent {

  private static final long  serialVersionUID = -3070108356636433699L;

  private java.awt.image.BufferedImage image;
  /**
   * Source for scaleImage. It stays null until createNewImage or createNewImage3 stores one, and
   * scaling does nothing before then.
   */
  private java.awt.image.BufferedImage origImage      = null;
  private Color                        startColor;
  private Color                        endColor;

  
  public int startX;
  public int maxWidth;
  public float maxHeight;
  public float startY;
  
  public int maxCnt;
  public int widthPerBar;
  public float stepHeight;
  
  public Dimension pDim;

  

  public ViewImageDraw() {
    super();
    this.startColor = new Color( 42, 151, 229);
    this.endColor= new Color(235, 39, 30);
    // origImage is still null at this point, so this call returns at once. Nothing is painted
    // until a create method runs.
    this.scaleImage(50, 50);
  }
  
  
  /**
   * Draws the legend onto the given image at (10, 10) and returns that same image. Rows are 15
   * pixels high and are filled bottom-up, so colorList entry 0 lands in the bottom row, labeled
   * with the high value of rangeList entry 0. rangeList therefore needs at least as many entries
   * as colorList. More than 15 colors draw no legend. Example: 5 colors give an 80 by 75 legend.
   */
  public BufferedImage addColorLegend(BufferedImage image, List<ClassificationRange> rangeList, List<Color> colorList){
    
    if(colorList.size()>15) return image;
    int rectColorWidth = 20;
    int rectColorHeight = 15;
    int textColorWidth = 60;
    
    int legendWidth = rectColorWidth+textColorWidth;
    int legendHeight = colorList.size()*rectColorHeight;
    
    BufferedImage tmpImage = new BufferedImage(legendWidth,legendHeight,BufferedImage.TYPE_INT_RGB);
    Graphics2D graphics = tmpImage.createGraphics();
    graphics.setBackground(Color.white);
    graphics.clearRect(0,0, tmpImage.getWidth(), tmpImage.getHeight());
    int colorIter = 0;
    
    for(int i=colorList.size() -1; i>=0; i--){
      graphics.setColor(colorList.get(colorIter));
      graphics.fillRect(0,i*rectColorHeight, rectColorWidth, rectColorHeight);
      graphics.setColor(Color.black);
      // The text baseline sits on the row's bottom edge, which lines the label up with its swatch.
      graphics.drawString(new Float(rangeList.get(colorIter).getHighValue()).toString()
                            , rectColorWidth+2
                            , (i*rectColorHeight)+rectColorHeight);
      colorIter++;
    }
    image.getGraphics().drawImage( tmpImage, 10, 10, null);
    
    return image;
  }

  /**
   * Fits img into comp and keeps its aspect ratio. An image smaller in both directions is enlarged
   * to comp's width. An image too wide is shrunk to that width, and one too tall is shrunk to that
   * height. Each result is checked again until it fits. Example: 100x50 into 400x400 becomes
   * 400x200, and 1000x500 also becomes 400x200.
   */
  private Dimension calcOptimalSize(Dimension img, Dimension comp) {
    Dimension optDim = new Dimension();

    
    if (img.width < comp.width && img.height < comp.height) {
      optDim.width = comp.width;
      float scale = new Float(comp.width) / new Float(img.width);
      optDim.height = Math.round(img.height * scale);
      optDim = calcOptimalSize(optDim, comp);
    } else {
      if(img.width > comp.width) {
        float scale = new Float(comp.width) / new Float(img.width);
        optDim.width = comp.width;
        optDim.height = Math.round(img.height * scale);
        optDim = calcOptimalSize(optDim, comp);
      } else {
        if(img.height > comp.height) {
          float scale = new Float(comp.height) / new Float(img.height);
          optDim.height = comp.height;
          optDim.width = Math.round(img.width * scale);
          optDim = calcOptimalSize(optDim, comp);
        } else 
          return img;
      }
    }
    return optDim;
  }
  
  
  /**
   * Reads the raster file as whitespace-separated text, with one line per row and one token per
   * column, and classes it by equal-breaks ranges. Those ranges must already be computed, or an
   * IOException is thrown. The picture is shown and saved as a PNG at the output path with
   * Bild.png appended.
   */
  public void createNewImage( RasterFileInformation rasterFile) 
    throws IOException {

    java.awt.image.BufferedImage bufImage;
    
    

    

    bufImage = new BufferedImage( rasterFile.getNCols(), rasterFile.getNRows(), BufferedImage.TYPE_INT_RGB);
    bufImage.createGraphics();
    
    InfoReader iReader = rasterFile.getInfoReader( EInfo.equalBreaksValues.toString());
    if( iReader == null)
      throw new IOException( "Equal Breaks Info Values muessen Berechnet sein");
    
    List<ClassificationRange> rangeList = ((EqualBreaksValues) iReader).getRangeList();

    String stringLine = new String();
    FileReader fileReader = new FileReader( rasterFile.getFileRef());
    BufferedReader bufReader = new BufferedReader( fileReader);
    StringTokenizer stringTokenizer = null;
    String stringToken = null;
    int i = 0;
    int xValue = 0;
    int yValue = 0;
    float percentage;

    
    List<Color> colorList = new ArrayList<Color>();
    // getHSBColor takes hue as a fraction, hence the division by 360. Example: 4 ranges step by
    // 60, giving hues 240, 180, 120 and 60.
    percentage = 240.0F / rangeList.size();
    float[] actColor = {240,1,1};
    
    for (i = 0; i < rangeList.size(); i++) {
      colorList.add( Color.getHSBColor(actColor[0]/360, 1, 1));
      actColor[0] = actColor[0] - percentage;
    }
    
    

    // the reader over the raster file is closed however the reading ends
    try {
      // skip the six header lines
      for( i = 0; i < 6; i++)
        stringLine = bufReader.readLine();

      while( ( stringLine = bufReader.readLine()) != null) {

        stringTokenizer = new StringTokenizer( stringLine);
        while( stringTokenizer.hasMoreElements()) {
          stringToken = stringTokenizer.nextToken();

          try {
            float readedValue = Float.valueOf( stringToken);
            if( readedValue == rasterFile.getNoDataValue()) {
              bufImage.setRGB( xValue, yValue, new Color( 255, 255, 255).getRGB());
            } else {
              // Every range is tested, and a later match overwrites an earlier one, so a value on
              // a shared boundary gets the higher range's color. A value outside all ranges leaves
              // the pixel black, the zero start value of a new TYPE_INT_RGB image.
              if( ( readedValue >= rangeList.get( 0).getLowValue())
                  && ( readedValue <= rangeList.get( 0).getHighValue()))
                bufImage.setRGB( xValue, yValue, colorList.get( 0).getRGB());

              for( i = 1; i < rangeList.size(); i++) {
                if( ( readedValue >= rangeList.get( i).getLowValue())
                    && ( readedValue <= rangeList.get( i).getHighValue()))
                  bufImage.setRGB( xValue, yValue, colorList.get( i).getRGB());
              }
            }
          } catch( NumberFormatException nfe) {

          }
          // The column advances even for a non-numeric token, which stays black, so later cells
          // keep their columns.
          xValue++;
        }
        yValue++;
        xValue = 0;
      }
    } finally {
      bufReader.close();
    }

    origImage=bufImage;
    
    setImage( bufImage);

    ImageIO.write( image, "png", new File( rasterFile.getAbsoluteOutputFilePath() + "Bild.png"));
  }
 
  /**
   * Builds a fixed 400x400 picture from the Jenks optimal-breaks ranges. Blocks of rows are
   * rendered by getImagePart, and each is stretched to full width in its own horizontal strip. The
   * picture is shown and saved with Bild2.png appended to the output path. origImage is left as it
   * was.
   */
  public void createNewImage2( RasterFileInformation rasterFile) 
    throws IOException {

    System.out.println( rasterFile.getNCols() + " ; " + rasterFile.getNRows());
    
    int xSize = rasterFile.getNCols();
    int ySize = rasterFile.getNRows();

    InfoReader iReader = rasterFile.getInfoReader( EInfo.jenksOptimalBreaks.toString());
    if( iReader == null)
      throw new IOException( "Natural Breaks Info Values muessen Berechnet sein");
    
    List<ClassificationRange> rangeList = ((JenksOptimalBreaksValues) iReader).getRangeList();
  
    
    List<Color> colorList = new ArrayList<Color>();
    float percentage = 240.0F / rangeList.size();
    float[] actColor = {240,1,1};
    
    for (int i = 0; i < rangeList.size(); i++) {
      colorList.add( Color.getHSBColor(actColor[0]/360, 1, 1));
      actColor[0] = actColor[0] - percentage;
    }
    
    int stepYSize = 0;
    // Each block of 100 rows, or of all rows when there are fewer, becomes a strip of this many
    // pixels in a 400-pixel-high image. Example: 1000 rows give 40 pixels per strip. Trailing
    // rows below a full block are not drawn.
    int blockRows = Math.min( 100, ySize);
    int stepYImageSize = 400 / ( ySize/blockRows);
    int imagePartSize = 0;
    
    BufferedImage newImage2 = new BufferedImage( 400, 400, BufferedImage.TYPE_INT_RGB);
    
    // Only whole blocks are drawn. The loop ends once fewer than blockRows rows remain.
    while( stepYSize+blockRows <=ySize) {
      BufferedImage bufImage = getImagePart(0, stepYSize, xSize, blockRows, rasterFile, colorList, rangeList);    
      // Each block is scaled to 400 pixels wide, whatever the raster's column count.
      newImage2.getGraphics().drawImage( bufImage, 0, imagePartSize, 400, stepYImageSize, this);
      stepYSize += blockRows;
      imagePartSize += stepYImageSize;
    }
    
    setImage( newImage2);
    ImageIO.write( newImage2, "png", new File( rasterFile.getAbsoluteOutputFilePath() + "Bild2.png"));
  }

  /**
   * Builds a picture sized by calcOptimalSize to fit dim, classed by Jenks optimal breaks and
   * marked with a legend. The raster file is unlocked at the end.
   */
  public void createNewImage3( RasterFileInformation rasterFile, Dimension dim) 
    throws IOException {

    int xSize = rasterFile.getNCols();
    int ySize = rasterFile.getNRows();

    Dimension optDim = calcOptimalSize( new Dimension( xSize, ySize), dim);
    int imgXSize = optDim.width;
    int imgYSize = optDim.height;
    
    BufferedImage bufImage = new BufferedImage( optDim.width, optDim.height, BufferedImage.TYPE_INT_RGB);

    Band band = rasterFile.getBand( gdalconstConstants.GA_ReadOnly);
    Dataset dataset = rasterFile.getDataset( gdalconstConstants.GA_ReadOnly);

    InfoReader iReader = rasterFile.getInfoReader( EInfo.jenksOptimalBreaks.toString());
    if( iReader == null)
      throw new IOException( "Natural Breaks Info Values muessen Berechnet sein");

    List<ClassificationRange> rangeList = ((JenksOptimalBreaksValues) iReader).getRangeList();

    List<Color> colorList = new ArrayList<Color>();
    
    // For n ranges, the first color has hue 240, then n-2 colors step down by 240/(n-1), and the
    // last has hue 1, which equals 0 (red). Example: 5 ranges give 240, 180, 120, 60, then red.
    float percentage = 240.0F / (rangeList.size()-1);
    float[] actColor = {240,1,1};
    colorList.add( Color.getHSBColor(actColor[0]/360, 1, 1));
    for (int i = 1; i < rangeList.size() - 1; i++) {
      actColor[0] = actColor[0] - percentage;
      colorList.add( Color.getHSBColor(actColor[0]/360, 1, 1));
    }
    colorList.add( Color.getHSBColor(1, 1, 1));
    
    int xValue = 0;
    int yValue = 0;
    
    int fullSize = imgXSize * imgYSize;
    
    float[] dData = new float[ fullSize];
    // GDAL resamples the whole band into a buffer of imgXSize by imgYSize cells in one call,
    // filled row after row.
    dataset.ReadRaster( 0, 0, band.getXSize(), band.getYSize(), imgXSize, imgYSize, 
      gdalconstConstants.GDT_Float32, dData, null);
    
    try {
      for( float element : dData) {
        // Moves to the next row before writing, once imgXSize cells have been placed.
        if( xValue >= imgXSize) {
          xValue = 0;
          yValue++;
        }
        float readedValue = element;
        if( readedValue == rasterFile.getNoDataValue()) {
          bufImage.setRGB( xValue, yValue, new Color( 255, 255, 255).getRGB());
        } else {
          if( ( readedValue >= rangeList.get( 0).getLowValue())
              && ( readedValue <= rangeList.get( 0).getHighValue()))
            bufImage.setRGB( xValue, yValue, colorList.get( 0).getRGB());

          // From the second range on, the low bound is exclusive, so a boundary value keeps the
          // lower range's color.
          for( int k = 1; k < rangeList.size(); k++) {
            if( ( readedValue > rangeList.get( k).getLowValue())
                && ( readedValue <= rangeList.get( k).getHighValue()))
              bufImage.setRGB( xValue, yValue, colorList.get( k).getRGB());
          }
        }
        xValue++;
      }
    } catch( Exception e) {
      e.printStackTrace();
    }
    
    // addColorLegend draws onto bufImage and returns it, so origImage and the displayed image are
    // the same object and both carry the legend.
    BufferedImage legend = addColorLegend(bufImage,rangeList,colorList);

    origImage=legend;
    setImage( bufImage);
    rasterFile.unlock();
  }

    /**
     * Renders raster rows y through y+height-1 into a width by height image. Each ReadRaster call
     * reads one row of width cells, starting at column 0. If a cell matches several ranges, the
     * last one wins. The raster file is unlocked before returning.
     */
    BufferedImage getImagePart( int x, int y, int width, int height, RasterFileInformation rasterFile,
                              List<Color> colorList, List<ClassificationRange> rangeList) 
    throws IOException {

    int xValue = 0;
    int yValue = 0;
    
    rasterFile.getDataset( gdalconstConstants.GA_ReadOnly);
    rasterFile.getDriver( gdalconstConstants.GA_ReadOnly);
    Band band = rasterFile.getBand( gdalconstConstants.GA_ReadOnly);

    BufferedImage bufImage;
    bufImage = new BufferedImage( width, height, BufferedImage.TYPE_INT_RGB);
    
    float[] dData = new float[ width];

    for( int j = y; j < height + y; j++) {
      band.ReadRaster( 0, j, width, 1, dData);
      for( float element : dData) {
        float readedValue = element;
        if( readedValue == rasterFile.getNoDataValue()) {
          bufImage.setRGB( xValue, yValue, new Color( 255, 255, 255).getRGB());
        } else {
          if( ( readedValue >= rangeList.get( 0).getLowValue())
             && ( readedValue <= rangeList.get( 0).getHighValue()))
            bufImage.setRGB( xValue, yValue, colorList.get( 0).getRGB());

          for( int k = 1; k < rangeList.size(); k++) {
            if( ( readedValue >= rangeList.get( k).getLowValue())
                && ( readedValue <= rangeList.get( k).getHighValue()))
              bufImage.setRGB( xValue, yValue, colorList.get( k).getRGB());
          }
        }
        xValue++;
      }
      yValue++;
      xValue = 0;
    }

    rasterFile.unlock();
    return bufImage;
  }  
  
  
  @Override
  protected void paintComponent( Graphics g){
    if(image!=null) g.drawImage( image,0,0,this);
  }
  
  
  /**
   * Fits origImage into width by height and shows the copy. Each call resamples the same source,
   * not an earlier result.
   */
  public void scaleImage(int width, int height){
    if(origImage==null) return;
    
    int xSize = origImage.getWidth();
    int ySize = origImage.getHeight();
    
    
    
    
    Dimension optDim = calcOptimalSize( new Dimension( xSize, ySize), 
                                                       new Dimension( width, height));
    
    BufferedImage newImage2 = new BufferedImage( optDim.width, optDim.height,
                                                      BufferedImage.TYPE_INT_RGB);
    newImage2.getGraphics().drawImage( origImage, 0, 0, optDim.width, optDim.height, this);
            
    setImage( newImage2);
    
    
  }

  public void setImage(java.awt.image.BufferedImage image){
    this.image = image;
    // The preferred size follows the image, so a surrounding layout or scroll pane can size the
    // component to it.
    setPreferredSize( new Dimension( image.getWidth(), image.getHeight()));
    repaint();
    invalidate();
  }

 

  
 
}
