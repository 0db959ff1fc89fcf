/**
 * Holds three integer indices. When subOne is set, the getters return each stored value minus one,
 * while the setters and printTriangle use the raw values. The copy constructor stores the adjusted
 * values with subOne false, so its getters match the source's getters.
 */
class Triangle
{
   int _a;
   int _b;
   int _c;
   boolean _subOne = false;
   int a() { if (_subOne) return (_a - 1); else return _a; }
   int b() { if (_subOne) return (_b - 1); else return _b; }
   int c() { if (_subOne) return (_c - 1); else return _c; }
   void a(int a) { _a = a; }
   void b(int b) { _b = b; }
   void c(int c) { _c = c; }
   Triangle() { _a = 0; _b = 0; _c = 0; }
   Triangle(int a, int b, int c) { _a = a; _b = b; _c = c; _subOne = false; }
   Triangle(int a, int b, int c, boolean subOne) { _a = a; _b = b; _c = c; _subOne = subOne; }
   Triangle(Triangle t) { _a = t.a(); _b = t.b(); _c = t.c(); }
   void printTriangle() { System.out.println("(" + _a + ", " +  _b + ", " +  _c + ")"); }
}
