////////////////////////////////////////////////////////////////////////////////
//                             Methods
////////////////////////////////////////////////////////////////////////////////
/**
 *
 * The DataObject class that abstract data.
 *
 */
class DataObject
{
   /*
    * Generic get, set, query methods
    */
   int getNumBins() {
      // The bin count comes from the first vertex's histogram. It falls back to 256 when no
      // histogram table exists or row 0 is still null, as happens right after setGeometry
      // allocates empty rows.
      if (_histogram == null) {
	 return 256;
      } else {
	 if (_histogram[0] == null) {
	    return 256;
	 } else {
	    return _histogram[0].length;
	 }
      }
   }
   /**
    * Returns -1 before setGeometry runs, so every index check of the form npt < getNumPts()
    * rejects all indices until geometry is set.
    */
   int getNumPts() {
      if (_geometry == null) {
	 return -1;
      } else {
	 return _geometry.length;
      }
   }
   /**
    * setConnectivity must be called first, because _connect is read here without a null check,
    * unlike _geometry in getNumPts.
    */
   int getNumTris() {
      return _connect.length;
   }
   /**
    * An out-of-range index prints a message and returns a fresh origin Point with index -1 instead
    * of throwing. The caller gets a usable object that is not part of _geometry.
    */
   Point getGeometry(int npt) {
      if (npt >= 0 && npt < getNumPts()) {
	 return _geometry[npt];
      } else {
	 System.out.println("ERROR dataObject::getGeometry INDEX OUT OF BOUNDS!");
	 return new Point();
      }
   }
   Triangle getConnect(int ntri) {
      if (ntri >= 0 && ntri < getNumTris()) {
	 return _connect[ntri];
      } else {
	 System.out.println("ERROR dataObject::getConnect INDEX OUT OF BOUNDS!");
	 return new Triangle();
      }
   }
   double[][] getHistogram() {
      return _histogram;
   }
   /**
    * The per-vertex getters all follow this pattern. An index outside 0..getNumPts()-1 prints a
    * message and yields an empty array or 0.0 rather than throwing.
    */
   double[] getHistogram(int npt) {
      if (npt >= 0 && npt < getNumPts()) {
	 return _histogram[npt];
      } else {
	 System.out.println("ERROR dataObject::getHistogram INDEX OUT OF BOUNDS!");
	 return new double[0];
      }
   }
   double getMaxDensity(int npt) {
      if (npt >= 0 && npt < getNumPts()) {
	 return _maxDensities[npt];
      } else {
	 System.out.println("ERROR dataObject::getMaxDensity INDEX OUT OF BOUNDS!");
	 return 0.0;
      }
   }
   double getMinDensity(int npt) {
      if (npt >= 0 && npt < getNumPts()) {
	 return _minDensities[npt];
      } else {
	 System.out.println("ERROR dataObject::getMinDensity INDEX OUT OF BOUNDS!");
	 return 0.0;
      }
   }
   double getMaxData(int npt) {
      if (npt >= 0 && npt < getNumPts()) {
	 return _maxDatas[npt];
      } else {
	 System.out.println("ERROR dataObject::getMaxData INDEX OUT OF BOUNDS!");
	 return 0.0;
      }
   }
   double getMinData(int npt) {
      if (npt >= 0 && npt < getNumPts()) {
	 return _minDatas[npt];
      } else {
	 System.out.println("ERROR dataObject::getMinData INDEX OUT OF BOUNDS!");
	 return 0.0;
      }
   }
   double[] getMinDatas() {
      return _minDatas;
   }
   double[] getMaxDatas() {
      return _maxDatas;
   }
   double getMean(int npt) {
      if (npt >= 0 && npt < getNumPts()) {
	 return _means[npt];
      } else {
	 System.out.println("ERROR dataObject::getMean INDEX OUT OF BOUNDS!");
	 return 0.0;
      }
   }
   double[] getMeans() {
      return _means;
   }
   double getStdDev(int npt) {
      if (npt >= 0 && npt < getNumPts()) {
	 return _stdDevs[npt];
      } else {
	 System.out.println("ERROR dataObject::getStdDev INDEX OUT OF BOUNDS!");
	 return 0.0;
      }
   }
   double[] getStdDevs() {
      return _stdDevs;
   }
   /**
    * Sizes every per-vertex array to the new vertex count and discards all earlier statistics.
    * Histogram rows stay null until setHistogram fills them, which is why getNumBins then reports
    * 256. This must precede the per-vertex setters, whose arrays are allocated only here.
    */
   void setGeometry(Point[] pnt) {
      _geometry = pnt;
      _histogram = new double[getNumPts()][];
      _minDatas = new double[getNumPts()];
      _maxDatas = new double[getNumPts()];
      _minDensities = new double[getNumPts()];
      _maxDensities = new double[getNumPts()];
      _means = new double[getNumPts()];
      _stdDevs = new double[getNumPts()];
   }
   void setConnectivity(Triangle[] tri) {
      _connect = tri;
   }
   /**
    * Replaces the whole table without checking that its length matches the vertex count.
    */
   void setHistogram(double[][] histogram) {
      _histogram = histogram;
   }
   /**
    * Like the other per-vertex setters, this prints and ignores an out-of-range index, leaving the
    * stored data unchanged.
    */
   void setHistogram(int npt, double[] histogram) {
      if (npt >= 0 && npt < getNumPts()) {
	 _histogram[npt] = histogram;
      } else {
	 System.out.println("ERROR dataObject::setHistogram INDEX OUT OF BOUNDS!");
      }
   }
   void setMaxData(int npt, double maxData) {
      if (npt >= 0 && npt < getNumPts()) {
	 _maxDatas[npt] = maxData;
      } else {
	 System.out.println("ERROR dataObject::setMaxData INDEX OUT OF BOUNDS!");
      }
   }
   void setMinData(int npt, double minData) {
      if (npt >= 0 && npt < getNumPts()) {
	 _minDatas[npt] = minData;
      } else {
	 System.out.println("ERROR dataObject::setMinData INDEX OUT OF BOUNDS!");
      }
   }
   void setMaxDensity(int npt, double maxDensity) {
      if (npt >= 0 && npt < getNumPts()) {
	 _maxDensities[npt] = maxDensity;
      } else {
	 System.out.println("ERROR dataObject::setMaxDensity INDEX OUT OF BOUNDS!");
      }
   }
   void setMinDensity(int npt, double minDensity) {
      if (npt >= 0 && npt < getNumPts()) {
	 _minDensities[npt] = minDensity;
      } else {
	 System.out.println("ERROR dataObject::setMinDensity INDEX OUT OF BOUNDS!");
      }
   }
   void setMean(int npt, double mean) {
      if (npt >= 0 && npt < getNumPts()) {
	 _means[npt] = mean;
      } else {
	 System.out.println("ERROR dataObject::setMean INDEX OUT OF BOUNDS!");
      }
   }
   void setStdDev(int npt, double stdDev) {
      if (npt >= 0 && npt < getNumPts()) {
	 _stdDevs[npt] = stdDev;
      } else {
	 System.out.println("ERROR dataObject::setStdDev INDEX OUT OF BOUNDS!");
      }
   }
   /**
    * Scans every vertex linearly by Euclidean distance, and a strict less-than keeps the earlier
    * vertex on ties. With no vertices it returns a new point at the origin.
    */
   Point getClosestPt(Point pnt) {
      // Find and return the closest vertex
      Point closestPt;
      if (getNumPts() > 0) {
	 float minDist = pnt.distance(_geometry[0]);
	 closestPt = _geometry[0];
	 float distance;
	 for (int i = 1; i < _geometry.length; i++) {
	    distance = pnt.distance(_geometry[i]);
	    if (distance < minDist) {
	       minDist = distance;
	       closestPt = _geometry[i];
	       // Writes the index onto the Point object held in _geometry, so the stored vertex keeps
	       // it afterwards. Vertex 0 is never tagged here, so when it wins its idx stays whatever
	       // it held before.
	       closestPt.idx(i);
	    }
	 }
      } else {
	 // This constructor leaves idx at 0, so the empty-case result carries the same index as vertex
	 // 0 would.
	 closestPt = new Point(0.f, 0.f, 0.f);
      }
      return closestPt;
   }
   ////////////////////////////////////////////////////////////////////////////////
   //                             Data
   ////////////////////////////////////////////////////////////////////////////////
   Point _geometry[];            // Vertices and connectivity information
   /**
    * The triangle array that getNumTris counts and getConnect indexes.
    */
   Triangle _connect[];
   /**
    * One row per vertex; rows may differ in length, but getNumBins reads only row 0.
    */
   double[][] _histogram;        // Histograms
   double _minDatas[];           // Bounding values of the data
   double _maxDatas[];           
   /**
    * Per-vertex lower and upper bounds of the histogram values.
    */
   double _minDensities[];       // Normalized histograms will have bounding values
   double _maxDensities[];
   double _means[];              // Mean
   double _stdDevs[];            // Standard deviation
}
