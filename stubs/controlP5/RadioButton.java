/*
 * Stand-in for controlP5's RadioButton (controlP5 is not served by any reachable registry): a
 * group of items, one under the other, of which one at most is active; a press on an item makes
 * it the only active one and raises a group event. value() is the active item's value.
 */
package controlP5;

import java.util.ArrayList;
import java.util.List;

import processing.core.PApplet;

public class RadioButton extends ControlGroup
{
   static final int ITEM = 10, ROW = 14;
   final List<String> _items = new ArrayList<>();
   final List<Float> _values = new ArrayList<>();
   int _active = -1;
   int _spacingColumn;   // Items stand in a single column, so nothing is parted by it

   RadioButton(ControlP5 cp5, String name, float x, float y) {
      super(cp5, name, x, y, ITEM);
   }

   public void addItem(String name, float value) {
      _items.add(name);
      _values.add(value);
      _h = _items.size()*ROW - (ROW - ITEM);
   }
   public void setSpacingColumn(int spacing) { _spacingColumn = spacing; }
   public void activate(int index) {
      _active = index;
      _value = _values.get(index);
   }

   void draw(PApplet p) {
      p.noStroke();
      p.textAlign(PApplet.LEFT, PApplet.CENTER);
      for (int i = 0; i < _items.size(); i++) {
         float top = y() + i*ROW;
         p.fill(i == _active ? _colorActive : _colorBackground);
         p.rect(x(), top, ITEM, ITEM);
         p.fill(_colorLabel);
         p.text(_items.get(i), x() + ITEM + 4, top + ITEM/2f);
      }
   }

   void press(float mx, float my) {
      int row = (int)((my - y())/ROW);
      if (my - y() - row*ROW >= ITEM) return;    // between two items
      activate(row);
      _cp5.broadcast(this);
   }
}
