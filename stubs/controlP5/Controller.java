/*
 * Stand-in for the controlP5 library, which no reachable registry serves; written from ProbVis's
 * calls alone. Controller is the base of every control: place, size, colours, caption and
 * visibility, and the hooks that ControlP5 calls to draw it and to hand it the mouse.
 */
package controlP5;

import processing.core.PApplet;

public class Controller
{
   final ControlP5 _cp5;
   final String _name;
   float _x, _y;
   int _w, _h;
   float _value;
   boolean _visible = true;
   ControlGroup _group;
   int _colorBackground, _colorForeground, _colorActive, _colorLabel, _colorValue;
   String _caption;
   boolean _labelVisible = true;
   final Label _captionLabel = new Label();

   Controller(ControlP5 cp5, String name, float x, float y, int w, int h) {
      _cp5 = cp5;
      _name = name;
      _caption = name;
      _x = x;
      _y = y;
      _w = w;
      _h = h;
      _colorBackground = cp5._colorBackground;
      _colorForeground = cp5._colorForeground;
      _colorActive = cp5._colorActive;
      _colorLabel = cp5._colorLabel;
      _colorValue = cp5._colorValue;
   }

   /**
    * The very String the control was made with, so callers may compare it by ==.
    */
   public String name() { return _name; }
   public float value() { return _value; }
   public void hide() { _visible = false; }
   public void show() { _visible = true; }
   /**
    * From now on the position is relative to the group, and the control shows only with it.
    */
   public void moveTo(ControlGroup group) { _group = group; }
   public void setColorBackground(int c) { _colorBackground = c; }
   public void setColorActive(int c) { _colorActive = c; }
   public void setLabel(String label) { _caption = label; }
   public void setCaptionLabel(String label) { _caption = label; }
   public Label captionLabel() { return _captionLabel; }
   public void setLabelVisible(boolean visible) { _labelVisible = visible; }

   float x() { return _x + (_group == null ? 0 : _group.x()); }
   float y() { return _y + (_group == null ? 0 : _group.y()); }
   boolean isShown() { return _visible && (_group == null || _group.isShown()); }
   boolean inside(float mx, float my) {
      return mx >= x() && mx < x() + _w && my >= y() && my < y() + _h;
   }
   /** Fill for a pressable area: active while pressed, foreground under the mouse. */
   int fillColor(PApplet p) {
      if (!inside(p.mouseX, p.mouseY)) return _colorBackground;
      return p.mousePressed ? _colorActive : _colorForeground;
   }
   /** The control's box, with a line of text at its left, centred in height. */
   void drawBox(PApplet p, String text, int textColor, float margin) {
      p.noStroke();
      p.fill(fillColor(p));
      p.rect(x(), y(), _w, _h);
      p.fill(textColor);
      p.textAlign(PApplet.LEFT, PApplet.CENTER);
      p.text(text, x() + margin, y() + _h/2f);
   }
   void draw(PApplet p) { }
   void press(float mx, float my) { }
   void drag(float dx, float dy) { }

   /**
    * The caption's look: how far it stands in from the control's left edge.
    */
   public class Label
   {
      int _marginLeft;
      public Label style() { return this; }
      public void setMarginLeft(int margin) { _marginLeft = margin; }
   }
}
