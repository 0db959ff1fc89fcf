public class Etc
{
   /**
    * Linear interpolation in 1D.
    */
   static double affine(double min, double value, double max, double a, double b) {
      // A zero-width range returns a.
      if (min == max)
	 return a;
      // Maps value from [min, max] onto [a, b]; affine(0,5,10,0,255) is 127.5.
      return (b - a)*(value - min)/(max - min) + a;
   }
}
