/*
 * Checks the sketch's arithmetic on inputs worked out by hand: histogram binning and statistics,
 * fitted distributions, the three distance measures, the nearest vertex, colour maps, HSV
 * conversion and the affine map. A bare ProbVis is made only to build its inner classes, and it is
 * given a PGraphics in RGB 0..255 mode so its colour functions have a graphics context. No window
 * is opened and no test depends on another.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import processing.core.PConstants;
import processing.core.PGraphics;

/**
 * The rules the jobs rest on, on values worked out by hand. No window: the sketch object only
 * lends its inner classes, with a plain PGraphics for its colour functions.
 */
class RulesTest
{
   final ProbVis p = new ProbVis();
   {
      // p.color and the colour conversions go through p.g, which setup would normally provide.
      p.g = new PGraphics();
      p.g.colorMode(PConstants.RGB, 255);
   }

   /**
    * Gives a DataObject n vertices at (i, 0, 0), so the per-vertex slots 0..n-1 can be filled.
    */
   static DataObject points(int n) {
      DataObject o = new DataObject();
      Point[] pts = new Point[n];
      for (int i = 0; i < n; i++) pts[i] = new Point(i, 0, 0);
      o.setGeometry(pts);
      return o;
   }

   @Test
   void histogram() {
      DataObject o = points(2);
      ProbVis.DataReader reader = p.new DataReader("");
      // 0 0 1 2 3 3 over 4 bins: 2, 1, 1, 2 of 6, and the last bin takes its neighbour's value.
      reader.calculateHistogram(4, new double[] { 0, 0, 1, 2, 3, 3 }, o, 0);
      // Bin width is 3/4 over 0..3, so 0 and 0 go to bin 0, 1 to bin 1 and 2 to bin 2. Each count
      // is divided by the 6 samples.
      assertArrayEquals(new double[] { 2/6.0, 1/6.0, 1/6.0, 1/6.0 }, o.getHistogram(0), 1e-12);
      assertEquals(0, o.getMinData(0));
      assertEquals(3, o.getMaxData(0));
      assertEquals(1.5, o.getMean(0), 1e-12);
      // Deviations from 1.5 square to 2.25, 2.25, .25, .25, 2.25 and 2.25, which sum to 9.5. The
      // sum is divided by n - 1 = 5.
      assertEquals(Math.sqrt(9.5/5), o.getStdDev(0), 1e-12);
      // The min and max densities come from the stored bins: 1/6 and 2/6.
      assertEquals(1/6.0, o.getMinDensity(0), 1e-12);
      assertEquals(2/6.0, o.getMaxDensity(0), 1e-12);
      // Constant data: every bin 1/n, the value as mean, no deviation.
      reader.calculateHistogram(4, new double[] { 5, 5, 5 }, o, 1);
      assertArrayEquals(new double[] { .25, .25, .25, .25 }, o.getHistogram(1), 1e-6);
      assertEquals(5, o.getMean(1));
      assertEquals(0, o.getStdDev(1));
      // The bin count is the one from the latest calculateHistogram call.
      assertEquals(4, o.getNumBins());
   }

   /** Point 0 spans 0..10 with mean 5 and deviation 2; point 1 is flat at 3. */
   static DataObject source() {
      DataObject o = points(2);
      // The zeroed 11-bin histograms only give the bin count that the distributions copy.
      for (int i = 0; i < 2; i++) o.setHistogram(i, new double[11]);
      o.setMinData(0, 0); o.setMaxData(0, 10); o.setMean(0, 5); o.setStdDev(0, 2);
      o.setMinData(1, 3); o.setMaxData(1, 3); o.setMean(1, 3); o.setStdDev(1, 0);
      return o;
   }

   static void assertNormalised(DistObject d, int i) {
      double sum = 0, min = 1, max = 0;
      for (double v : d.getHistogram(i)) { sum += v; min = Math.min(min, v); max = Math.max(max, v); }
      assertEquals(1, sum, 1e-9);
      assertEquals(min, d.getMinDensity(i), 1e-12);
      assertEquals(max, d.getMaxDensity(i), 1e-12);
   }

   @Test
   void distributions() {
      DataObject src = source();
      DistObject d = new DistObject(256);
      d.changeType(DistObject.UNIFORM, src);
      // The distribution takes its bin count from the source's histogram, 11, not from the
      // constructor's 256.
      assertEquals(11, d.getHistogram(0).length);
      assertEquals(1/11.0, d.getHistogram(0)[3], 1e-12);
      assertEquals(d.getMinDensity(0), d.getMaxDensity(0));
      assertEquals(5, d.getMean(0));
      for (int type : new int[] { DistObject.GAUSSIAN, DistObject.BETA }) {
         d.changeType(type, src);
         double[] h = d.getHistogram(0);
         assertNormalised(d, 0);
         // Mean in the middle: symmetric, highest in the middle bin, lowest at the ends.
         for (int j = 0; j < 5; j++) {
            assertEquals(h[j], h[10 - j], 1e-12, d.getLabel());
            assertTrue(h[j] < h[j + 1], d.getLabel());
         }
         assertEquals(5, d.getMean(0));
         // The flat point is uniform.
         assertEquals(1/11.0, d.getHistogram(1)[7], 1e-12, d.getLabel());
         assertNormalised(d, 1);
      }
      // Gaussian: deviation 2 of 10 is 2 bins, so one bin from the mean is exp(-1/8) of the peak.
      d.changeType(DistObject.GAUSSIAN, src);
      // The Gaussian is exp(-d^2/(2*sigma^2)) with d = 1 bin and sigma = 2 bins, which gives
      // exp(-1/8).
      assertEquals(Math.exp(-1/8.0), d.getHistogram(0)[6]/d.getHistogram(0)[5], 1e-12);
      // Beta by moments: mean .5, variance .04, so alpha = beta = 2.625 at bin centres.
      d.changeType(DistObject.BETA, src);
      // Bin 9's centre on 0..1 is 9.5/11, and bin 5's centre .5 gives x(1 - x) = .25. Alpha = .5 *
      // (.25/.04 - 1) = 2.625, so the exponent is alpha - 1 = 1.625.
      double x = 9.5/11;
      assertEquals(Math.pow(x*(1 - x), 1.625)/Math.pow(.25, 1.625),
                   d.getHistogram(0)[9]/d.getHistogram(0)[5], 1e-12);
   }

   @Test
   void distances() {
      DataObject a = points(2), b = points(2);
      a.setHistogram(0, new double[] { .5, .5, 0 });
      b.setHistogram(0, new double[] { 1, 0, 0 });
      a.setHistogram(1, new double[] { .2, .3, .5 });
      b.setHistogram(1, new double[] { .2, .3, .5 });
      a.setMinData(0, 1); a.setMaxData(0, 4); a.setStdDev(0, 2);
      a.setMinData(1, 2); a.setMaxData(1, 3); a.setStdDev(1, 1);
      ProbVis.PdfDistance d = p.new PdfDistance(a, b);
      assertEquals("L1 Norm", d.getTypeName());
      // L1 at vertex 0: |.5 - 1| + |.5 - 0| + 0 = 1, divided by the 3 bins.
      assertEquals(1/3.0, d.getDistance(0), 1e-6);
      // Vertex 1's histograms are the same, so the smallest distance is 0.
      assertEquals(0, d.getMinDist());
      assertEquals(1/3.0, d.getMaxDist(), 1e-6);
      // An interval is max minus min: 4 - 1 = 3 and 3 - 2 = 1.
      assertArrayEquals(new double[] { 3, 1 }, d.getIntervals());
      assertEquals(1, d.getMinInterval());
      assertEquals(1, d.getMinStd());
      assertEquals(2, d.getMaxStd());
      d.toggleMeasure();
      assertEquals("Hellinger", d.getTypeName());
      // Hellinger: the squared root differences sum to (sqrt(.5) - 1)^2 + .5, divided by 2 * 3
      // bins, then square-rooted.
      assertEquals(Math.sqrt((Math.pow(Math.sqrt(.5) - 1, 2) + .5)/6), d.getDistance(0), 1e-6);
      d.toggleMeasure();
      assertEquals("L2 Norm", d.getTypeName());
      // L2: (.25 + .25) divided by the 3 bins, then square-rooted.
      assertEquals(Math.sqrt(.5/3), d.getDistance(0), 1e-6);
      d.toggleMeasure();
      assertEquals("L1 Norm", d.getTypeName());
      // The third constructor argument picks the starting measure, and Hellinger's type number is
      // 1.
      assertEquals(1, p.new PdfDistance(a, b, p.HELLINGER).getType());
   }

   @Test
   void closestPoint() {
      DataObject o = new DataObject();
      // With no geometry a point still comes back, with x = 0.
      assertEquals(0, o.getClosestPt(new Point(4, 4, 4)).x());
      o.setGeometry(new Point[] { new Point(0, 0, 0), new Point(10, 0, 0), new Point(0, 5, 0) });
      // Squared distances from (1, 4) are 17, 97 and 2, so vertex 2 is nearest.
      assertEquals(2, o.getClosestPt(new Point(1, 4, 0)).idx());
      assertEquals(1, o.getClosestPt(new Point(9, 1, 0)).idx());
      Point first = o.getClosestPt(new Point(1, 1, 0));
      assertEquals(0, first.idx());
      // The stored vertex is returned, x 0, not the query point, x 1.
      assertEquals(0, first.x());
   }

   @Test
   void colours() {
      ProbVis.Colormap rainbow = p.new RainbowColormapFactory().getColormap();
      rainbow.setRange(2, 4);
      // Over 2..4 the rainbow runs blue at the minimum, yellow at the midpoint and red at the
      // maximum.
      assertEquals(p.blue, rainbow.getColor(2));
      assertEquals(p.yellow, rainbow.getColor(3));
      assertEquals(p.red, rainbow.getColor(4));
      rainbow.setRange(2, 2);
      // With a zero-width range any value, even 7, maps to the middle colour.
      assertEquals(p.yellow, rainbow.getColor(7), "an empty range draws the middle");
      ProbVis.Colormap grey = p.new GrayscaleColormapFactory().getColormap();
      // Without setRange, 0 maps to white and 1 to black.
      assertEquals(p.white, grey.getColor(0));
      assertEquals(p.black, grey.getColor(1));
      // 2D: hue from the first axis; value from the first colour's down to .25 along the second.
      ProbVis.TwoDimensionalColormap twoD = (ProbVis.TwoDimensionalColormap)p.new RainbowNegValueColormapFactory().getColormap();
      // The first axis spans 0..1 and the second spans 0..10.
      twoD.setRange(0, 1, 0, 10);
      float[] near = p.rgb2hsv(twoD.getColor(0, 0)), far = p.rgb2hsv(twoD.getColor(1, 10));
      assertEquals(p.rgb2hsv(p.blue)[0], near[0], 1);
      assertEquals(p.rgb2hsv(p.blue)[2], near[2], .01f);
      assertEquals(p.rgb2hsv(p.red)[0], far[0], 1);
      assertEquals(.25f, far[2], .01f);

      // hsv2rgb takes hue in degrees and saturation and value in 0..1.
      assertEquals(0xFF00FF00, p.hsv2rgb(120, 1, 1));
      assertEquals(0xFFFF0000, p.hsv2rgb(0, 1, 1));
      // A value of .5 gives channel 127.5, which becomes 127.
      assertEquals(p.color(127), p.hsv2rgb(200, 0, .5f), "no saturation is grey");
      float[] hsv = p.rgb2hsv(p.color(255, 0, 128));
      // Red is the largest channel, so hue = 60 * (0 - 128)/255 = -30.1, and that plus 360 is
      // about 330.
      assertEquals(330, hsv[0], .5f);
      assertEquals(1, hsv[1], 1e-6f);
      assertEquals(1, hsv[2], 1e-6f);
      assertArrayEquals(new float[] { 0, 0, 0.5f }, p.rgb2hsv(p.color(127.5f)), .01f);
      // Each way undoes the other, but for float rounding of a channel.
      for (int c : new int[] { p.blue, p.yellow, p.red, p.green, p.cyan }) {
         float[] back = p.rgb2hsv(c);
         int again = p.hsv2rgb(back[0], back[1], back[2]);
         // Shifts 0, 8 and 16 compare blue, green and red, within 1 step. Alpha is not compared.
         for (int shift = 0; shift < 24; shift += 8) {
            assertEquals(c >> shift & 255, again >> shift & 255, 1);
         }
      }
   }

   @Test
   void affine() {
      // 5 is halfway along 0..10, so it maps halfway along 0..255.
      assertEquals(127.5, Etc.affine(0, 5, 10, 0, 255));
      // A reversed output range: 2.5 is a quarter of 0..10, so it maps to 100 - 25 = 75.
      assertEquals(75, Etc.affine(0, 2.5, 10, 100, 0));
      // With a zero-width input range the result is the first output value, 7.
      assertEquals(7, Etc.affine(2, 2, 2, 7, 9));
   }
}
