/*
 * Stand-in for controlP5's ControlP5 (controlP5 is not served by any reachable registry; this
 * is written from ProbVis's calls alone). It makes the controls, draws every shown one after the
 * sketch's draw(), in screen pixels over the 3D scene, and hands them the mouse. Events reach the
 * sketch through its public controlEvent(ControlEvent).
 */
package controlP5;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import processing.core.PApplet;
import processing.event.MouseEvent;

public class ControlP5
{
   final PApplet _parent;
   final List<Controller> _controllers = new ArrayList<>();
   ControlFont _font;
   // Defaults taken by the controls made afterwards.
   int _colorActive = 0xFF00B4EA, _colorForeground = 0xFF00698C, _colorBackground = 0xFF003652;
   int _colorLabel = 0xFFFFFFFF, _colorValue = 0xFFFFFFFF;
   Controller _pressed;
   float _pressX, _pressY;

   public ControlP5(PApplet parent) {
      _parent = parent;
      parent.registerMethod("draw", this);
      parent.registerMethod("mouseEvent", this);
   }

   public ControlGroup addGroup(String name, int x, int y, int w) {
      return add(new ControlGroup(this, name, x, y, w));
   }
   public Textlabel addTextlabel(String name, String text, int x, int y) {
      return add(new Textlabel(this, name, text, x, y));
   }
   public Numberbox addNumberbox(String name, float value, int x, int y, int w, int h) {
      return add(new Numberbox(this, name, value, x, y, w, h));
   }
   public Button addButton(String name, float value, int x, int y, int w, int h) {
      return add(new Button(this, name, value, x, y, w, h));
   }
   public Toggle addToggle(String name, boolean value, int x, int y, int w, int h) {
      return add(new Toggle(this, name, value, x, y, w, h));
   }
   public RadioButton addRadioButton(String name, int x, int y) {
      return add(new RadioButton(this, name, x, y));
   }
   <T extends Controller> T add(T controller) {
      _controllers.add(controller);
      return controller;
   }

   public void setControlFont(ControlFont font) { _font = font; }
   public void setColorActive(int c) { _colorActive = c; }
   public void setColorForeground(int c) { _colorForeground = c; }
   public void setColorBackground(int c) { _colorBackground = c; }
   public void setColorLabel(int c) { _colorLabel = c; }
   public void setColorValue(int c) { _colorValue = c; }

   /**
    * Called by the sketch after its draw(): every shown control, in the order they were made.
    */
   public void draw() {
      PApplet p = _parent;
      p.pushStyle();
      p.pushMatrix();
      p.hint(PApplet.DISABLE_DEPTH_TEST);
      p.camera();
      p.noLights();
      if (_font != null) {
         p.textFont(_font._font);
      }
      for (Controller c : _controllers) {
         if (c.isShown()) {
            p.textAlign(PApplet.LEFT, PApplet.TOP);
            c.draw(p);
         }
      }
      p.popMatrix();
      p.popStyle();
      p.hint(PApplet.ENABLE_DEPTH_TEST);
   }

   /**
    * Called by the sketch for each mouse event: a press goes to the topmost shown control under
    * the mouse, and the drags that follow go to the same control.
    */
   public void mouseEvent(MouseEvent event) {
      float mx = event.getX(), my = event.getY();
      switch (event.getAction()) {
         case MouseEvent.PRESS:
            _pressed = null;
            for (int i = _controllers.size() - 1; i >= 0 && _pressed == null; i--) {
               Controller c = _controllers.get(i);
               if (c.isShown() && c.inside(mx, my)) {
                  _pressed = c;
               }
            }
            if (_pressed != null) {
               _pressed.press(mx, my);
            }
            break;
         case MouseEvent.DRAG:
            if (_pressed != null) {
               _pressed.drag(mx - _pressX, my - _pressY);
            }
            break;
         case MouseEvent.RELEASE:
            _pressed = null;
            break;
      }
      _pressX = mx;
      _pressY = my;
   }

   void broadcast(Controller source) {
      callSketch("controlEvent", new ControlEvent(source));
   }

   /**
    * Calls the sketch's public method of that name with one argument, if it has one.
    */
   void callSketch(String name, Object arg) {
      for (Method m : _parent.getClass().getMethods()) {
         Class<?>[] types = m.getParameterTypes();
         if (m.getName().equals(name) && types.length == 1
             && (types[0].isInstance(arg) || types[0] == int.class && arg instanceof Integer)) {
            try {
               m.invoke(_parent, arg);
            } catch (IllegalAccessException e) {
               throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
               throw new RuntimeException(e.getCause());
            }
            return;
         }
      }
   }
}
