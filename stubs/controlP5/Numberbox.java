/*
 * Stand-in for controlP5's Numberbox (controlP5 is not served by any reachable registry): shows
 * its value; a drag on it changes the value in whole steps, one a pixel, never below its min.
 * Each change raises an event and calls the sketch's method of the same name with the value.
 */
package controlP5;

import processing.core.PApplet;

public class Numberbox extends Controller
{
   int _direction = 1;     // 0: horizontal drag, 1: vertical
   float _min = -Float.MAX_VALUE;

   Numberbox(ControlP5 cp5, String name, float value, float x, float y, int w, int h) {
      super(cp5, name, x, y, w, h);
      _value = value;
   }

   public void setDirection(int direction) { _direction = direction; }
   public void setMin(float min) { _min = min; }

   void draw(PApplet p) {
      drawBox(p, String.valueOf((int)_value), _colorValue, 4);
      if (_labelVisible) {
         p.fill(_colorLabel);
         p.textAlign(PApplet.LEFT, PApplet.TOP);
         p.text(_caption, x(), y() + _h + 2);
      }
   }

   void drag(float dx, float dy) {
      float value = Math.max(_min, _value + Math.round(_direction == 0 ? dx : -dy));
      if (value == _value) return;
      _value = value;
      _cp5.callSketch(_name, (int)_value);
      _cp5.broadcast(this);
   }
}
