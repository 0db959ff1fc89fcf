/**
 * Three float coordinates plus an integer index slot. The no-argument constructor zeroes the
 * coordinates and sets the index to -1, while the other constructors leave it at 0 and the copy
 * constructor does not copy it. distance returns the Euclidean distance as a float.
 */
class Point
{
   float _x;
   float _y;
   float _z;
   int _idx;
   float x() { return _x; }
   float y() { return _y; }
   float z() { return _z; }
   int idx() { return _idx; }
   void x(float x) { _x = x; }
   void y(float y) { _y = y; }
   void z(float z) { _z = z; }
   void idx(int i) { _idx = i; }
   Point() { _x = 0; _y = 0; _z = 0; _idx = -1; }
   Point(float x, float y, float z) { _x = x; _y = y; _z = z; }
   Point(float x, float y) { _x = x; _y = y; _z = 0; }
   Point(Point p) { _x = p.x(); _y = p.y(); _z = p.z(); }
   void printPoint() { System.out.println("(" + _x + ", " +  _y + ", " +  _z + ")"); }
   void setZero() { _x = 0; _y = 0; _z = 0; }
   float distance(Point a) {
     return (float)Math.sqrt((_x - a.x())*(_x - a.x())
			     + (_y - a.y())*(_y - a.y())
			     + (_z - a.z())*(_z - a.z()));
   }
}
