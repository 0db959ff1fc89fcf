public class Etc
{
   /**
    * Linearly interpolation in 1D.
    */
   static double affine(double k, double min, double max, double a, double b) {
      // A zero-width range returns a.
      if (k == max)
	 return a;
      // Maps min from [k, max] onto [a, b]; affine(0,5,10,0,255) is 127.5.
      return (b - a)*(min - k)/(max - k) + a;
   }
}
