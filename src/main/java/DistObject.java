/**
 * The DistObject that defines a modified distribution.
 *
 */
public class DistObject extends DataObject
{
   // Different types of distributions (other than the data distribution)
   static int UNIFORM = 0;  
   static int GAUSSIAN = 1;
   static int BETA = 2;
   static int LAST_DISTRIB = 3;
   DistObject(int numBins) {
      // Only a starting value; generateDistribution replaces it with the source's bin count.
      _numBins = numBins;
   }
   ////////////////////////////////////////////////////////////////////////////////
   //                             Methods
   ////////////////////////////////////////////////////////////////////////////////
   /**
    * General get, set, and query methods.
    */
   int getNumPts() {
      // Overrides the vertex count, so the inherited index checks are bounded by the number of
      // generated histograms, and are -1 before the first generation.
      if (_histogram == null) {
	 return -1;
      } else {
	 return _histogram.length; 
      }
   }
   double getMinInterval() {
      return _minInt;
   }
   double getMaxInterval() {
      return _maxInt;
   }
   void setMinInterval(double minInt) {
      _minInt = minInt;
   }
   void setMaxInterval(double maxInt) {
      _maxInt = maxInt;
   }
   double getStdDev() {
      return _stdDev;
   }
   void setStdDev(double stdDev) {
      _stdDev = stdDev;
   }
   void changeNumBins(int nbins) {
      // Holds only until the next generateDistribution, which reads the bin count from the source.
      _numBins = nbins;
   }
   void changeType(int type, DataObject source) {
      // The source must already hold means, deviations and data ranges.
      _type = type;
      // Changing the type generates a new distribution
      generateDistribution(source);
   }
   int getType() {
      return _type;
   }
   String getLabel() {
      // Name of the distribution
      if (_type == UNIFORM) {
	 return "Uniform";
      } else if (_type == GAUSSIAN) {
	 return "Gaussian";
      } else if (_type == BETA) {
	 return "Beta";
      } else {
	 return "Unknown";
      }
   }
   void generateDistribution(DataObject source) {
      _numDistribs = source.getNumPts();
      // Range arrays are shared with the source, not copied, so later edits to the source's ranges
      // show here.
      _minDatas = source.getMinDatas();
      _maxDatas = source.getMaxDatas();
      _numBins = source.getNumBins();
      // Re-allocate the distributions
      _histogram = new double[_numDistribs][_numBins];
      _minDensities = new double[_numDistribs];
      _maxDensities = new double[_numDistribs];
      _means = new double[_numDistribs];
      // Generate the distribution
      if (_type == UNIFORM) {
	 generateUniform();
      } else if (_type == GAUSSIAN) {
	 generateGaussian(source);
      } else if (_type == BETA) {
	 generateBeta(source);
      }
   }
   void generateUniform() {
      // Generate a uniform distribution
      // Fill out the histogram, mean, minDensity, and maxDensity
      for (int i = 0; i < _numDistribs; i++) {
	 // Every bin gets 1/_numBins, for example 0.00390625 for 256 bins, so the minimum and maximum
	 // density match and the mean is the midpoint of the range.
	 for (int j = 0; j < _numBins; j++)
	    _histogram[i][j] = 1.0/_numBins;
	 _minDensities[i] = _maxDensities[i] = _histogram[i][0];
	 _means[i] = _minDatas[i] + (_maxDatas[i] - _minDatas[i])*0.5;
      }
   }
   void generateGaussian(DataObject source) {
   // Generate a Gaussian distribution
   // Fill out the histogram, mean, minDensity, and maxDensity

    for( int currDist = 0; currDist < _numDistribs; currDist++ )
    {
        // Moves the source mean into bin coordinates: range 0..10, mean 5 and 256 bins give 127.5.
        double mapMean = Etc.affine( _minDatas[currDist],source.getMean(currDist), _maxDatas[currDist], 0, _numBins-1 );

        // Stores the total of all entries in the Gaussian Distribution
        double total = 0;

        // Compute the standard deviation
        double stDev = source.getStdDev(currDist) / (source.getMaxData( currDist ) - source.getMinData( currDist )) * (_numBins-1);
        // The deviation is in bin units: 2 over a range of 10 with 256 bins gives 51. A zero range
        // divides by zero here, which is why the flat case below overrides it.
        _stdDev = stDev; 
        // Special Case: If the Minimum is equal to the maximum. We will just make every entry equal to - 
        // (1.0 / _numBins).  This will give us a nice constant distribution
        if( _minDatas[currDist] == _maxDatas[currDist] )
        {
            // -1 marks the flat case for the loop below.
            stDev = -1; // To indicate that this should be a special case
            _stdDev = stDev;
        }

        for( int currBin = 0; currBin < _numBins; currBin++ )
        {
            // Find the correct gaussian value based on the standard deviation of our Distribution
			// special case
			if( stDev == -1 )
            {
                // Equal entries become 1/_numBins after normalization.
                _histogram[currDist][currBin] = 1;
            }
            else
            {
                // Normalization below divides by the total, so the leading factor cancels and only
                // the exponential shapes the bins. A zero deviation over a non-zero range yields
                // NaN entries.
                double entry = (1.0/(Math.sqrt(2.0*Math.PI*stDev)))*Math.exp( -1.0 *
                    ((currBin - mapMean)*(currBin -mapMean))/(2.0 * stDev * stDev));
                _histogram[currDist][currBin] = entry;
            }
            total += _histogram[currDist][currBin];
        }

        // Compute the mean
        // The mean is stored in data units, not bin units.
        _means[currDist] = source.getMean( currDist );

        // Compute min and maxes
        _minDensities[currDist] = _maxDensities[currDist] = _histogram[currDist][0]/total;

        // Divides by the total so the bins sum to 1. The densities are seeded from bin 0 already
        // divided, so every comparison uses normalized values.
        for( int currBin = 0; currBin < _numBins; currBin++ )
        {
            _histogram[currDist][currBin] /= total;
            _maxDensities[currDist] =  _maxDensities[currDist] > _histogram[currDist][currBin] ? _maxDensities[currDist] : _histogram[currDist][currBin];
            _minDensities[currDist] =  _minDensities[currDist] < _histogram[currDist][currBin] ? _minDensities[currDist] : _histogram[currDist][currBin];
        }
    }
   }
   void generateBeta(DataObject source) {
      // Generate a Beta distribution
      // Fill out the histogram, mean, minDensity, and maxDensity
    for( int currDist = 0; currDist < _numDistribs; currDist++ )
    {
        // Maps the mean to be between 0 and 1
        double mapMean = Etc.affine( _minDatas[currDist], source.getMean( currDist ), _maxDatas[currDist], 0, 1 );

       
        // Stores the total of all entries in the Beta Distribution
        double total = 0;

        // Compute the standard deviation
        double stDev = source.getStdDev( currDist ) / (source.getMaxData( currDist ) - source.getMinData( currDist ));
        // The deviation as a fraction of the range, stored before squaring, so _stdDev is never
        // the variance.
        _stdDev = stDev;
        // Compute the alpha beta
        stDev *= stDev;
        // Method of moments on mean m and variance v in [0,1]: m = 0.5 and deviation 0.1 give v =
        // 0.01, 0.25/0.01 - 1 = 24, and alpha = beta = 12. Both stay positive only while v <
        // m(1-m).
        double mapAlphaBeta = (mapMean * (1.0 - mapMean) / stDev) - 1.0;
        double alpha = mapAlphaBeta * mapMean;
        double beta = mapAlphaBeta * (1.0 - mapMean);

        // Special case: If the range is equal
        // We will just make this totally uniform
        if( _minDatas[currDist] == _maxDatas[currDist] )
        {
            // We will just make this totally uniform
            stDev = -1;
            // The loop tests the range itself, giving equal bins.
            _stdDev = stDev;
        }

        for( int currBin = 0; currBin < _numBins; currBin++ )
        {
            if( _minDatas[currDist] == _maxDatas[currDist] )
            {
                _histogram[currDist][currBin] = 1.0;
            }
            else
            {
                // Computes the beta entry
                double binCentre = (currBin + 0.5) / _numBins;
                // Sampled at bin centres, (j+0.5)/n, so pow never receives 0 or 1, where exponents
                // below zero would give infinity.
                _histogram[currDist][currBin] = Math.pow( binCentre, (alpha - 1) ) * Math.pow( (1.0 - binCentre), (beta - 1.0) );
            }
            total += _histogram[currDist][currBin];
        }

        // compute _means
        _means[currDist] = source.getMean( currDist );

        // Seeded from the normalized bin 0, as in the Gaussian case.
        _minDensities[currDist] = _maxDensities[currDist] = _histogram[currDist][0]/total;

        // Normalize the Distribution
        for( int currBin = 0; currBin < _numBins; currBin++ )
        {
            _histogram[currDist][currBin] /= total;
            _maxDensities[currDist] =  _maxDensities[currDist] > _histogram[currDist][currBin] ? _maxDensities[currDist] : _histogram[currDist][currBin];
            _minDensities[currDist] =  _minDensities[currDist] < _histogram[currDist][currBin] ? _minDensities[currDist] : _histogram[currDist][currBin];
        }
    }
   }
   ////////////////////////////////////////////////////////////////////////////////
   //                             Data
   ////////////////////////////////////////////////////////////////////////////////
   int _type = GAUSSIAN; // Distribution type
   int _numBins, _numDistribs;
   int _numSamples = 10000;
   double _minInt = -1;     // Interval
   double _maxInt = 1;
   /**
    * Each generation overwrites this: Gaussian stores bin units, Beta a fraction of the range, and
    * a zero range stores -1.
    */
   double _stdDev = 1;      // Standard deviation
}
