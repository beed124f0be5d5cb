/*
 * Shows which hardware sensors the device offers as a name-and-Yes/No table, and sends taps on the
 * shared button menu to other screens. paint draws the background and, once ready, calls
 * drawSensorRows, which draws the menu, the header image, a panel and one row per sensor. It reads
 * each sensor field of engine.getSensorMonitor() again on every frame. update passes each touch
 * batch to handleTouches, which looks only at navigation buttons. Back returns to AboutScreen.
 */
package app.screen;

import android.graphics.Color;
import android.graphics.Paint;

import app.game.Assets;
import app.game.Board;
import app.game.Frame;
import app.render.Engine;
import app.render.Graphics;
import app.render.TouchSource.TouchEvent;

import java.util.List;

/**
 * Read-only table of the sensors reported by engine.getSensorMonitor(); the navigation buttons are the
 * only touch targets.
 */
public class SensorListScreen extends Board {

  /**
   * labelPaint draws the left-aligned sensor names, and the two yellow paints draw the 50-pixel
   * title row. The green and red paints draw Yes and No right-aligned.
   */
  private Paint labelPaint;
  private Paint yellowLeftPaint;
  private Paint yellowRightPaint;
  private Paint greenValuePaint;
  private Paint redValuePaint;

  /**
   * The constructor only builds paints, activates a menu button and logs the view; no sensor is
   * read until drawing.
   */
  public SensorListScreen(Engine engine) {
    super(engine);

    labelPaint = new Paint();
    labelPaint.setTextSize(40);
    labelPaint.setTextAlign(Paint.Align.LEFT);
    labelPaint.setAntiAlias(true);
    labelPaint.setColor(Color.WHITE);

    yellowLeftPaint = new Paint();
    yellowLeftPaint.setTextSize(50);
    yellowLeftPaint.setTextAlign(Paint.Align.LEFT);
    yellowLeftPaint.setAntiAlias(true);
    yellowLeftPaint.setColor(Color.YELLOW);

    yellowRightPaint = new Paint();
    yellowRightPaint.setTextSize(50);
    yellowRightPaint.setTextAlign(Paint.Align.RIGHT);
    yellowRightPaint.setAntiAlias(true);
    yellowRightPaint.setColor(Color.YELLOW);

    greenValuePaint = new Paint();
    greenValuePaint.setTextSize(40);
    greenValuePaint.setTextAlign(Paint.Align.RIGHT);
    greenValuePaint.setAntiAlias(true);
    greenValuePaint.setColor(Color.GREEN);

    redValuePaint = new Paint();
    redValuePaint.setTextSize(40);
    redValuePaint.setTextAlign(Paint.Align.RIGHT);
    redValuePaint.setAntiAlias(true);
    redValuePaint.setColor(Color.RED);

    // Menu button 5 is shown as active while this screen is up.
    engine.getButtonMenu().setActiveButton(5);

    // Logs a screen view event with the screen and class names each time the screen is built.
    engine.logEvent("screen_name", "Sensor List",
            "SensorListScreen", "Constructor", "");
  }

  private void drawSensorRows() {
    Graphics g = engine.getGraphics();
    // The menu is drawn first, then the header image centred at y 170, then a 1070-pixel panel
    // starting 20 pixels below the header, behind the table.
    engine.getButtonMenu().draw();

    g.drawImage(
        Assets.sensorHeader,
        screenWidth / 2 - Assets.sensorHeader.getWidth() / 2,
        170
    );
    g.drawPanel(
        20,
        180 + Assets.sensorHeader.getHeight() + 20,
        screenWidth - 40,
        1070
    );
    // Rows are placed by text baseline. The title is at 300 and the first sensor 80 lower at 380,
    // then one row every 60 pixels, so the sixteenth and last row, Heart Rate, is at 380 + 15 * 60
    // = 1280.
    int y = 300;
    g.drawString("Sensor Name", 40, y, yellowLeftPaint);
    // Names use x 40 with left alignment and values use screenWidth - 40 with right alignment, so
    // both columns sit 40 pixels inside the screen edges.
    g.drawString("Available", screenWidth - 40, y, yellowRightPaint);
    y = y + 80;
    g.drawString("Magnetometer (EMF)", 40, y, labelPaint);
    // A sensor shows "Yes" exactly when its field in engine.getSensorMonitor() is non-null.
    if (engine.getSensorMonitor().magnetometer != null) {
      g.drawString("Yes", screenWidth - 40, y, greenValuePaint);
    } else {
      g.drawString("No", screenWidth - 40, y, redValuePaint);
    }
    // Every row below moves by this same 60-pixel step, so inserting or removing a row shifts all
    // the rows after it.
    y = y + 60;
    g.drawString("Accelerometer", 40, y, labelPaint);
    if (engine.getSensorMonitor().accelerometer != null) {
      g.drawString("Yes", screenWidth - 40, y, greenValuePaint);
    } else {
      g.drawString("No", screenWidth - 40, y, redValuePaint);
    }
    y = y + 60;
    g.drawString("Gravity", 40, y, labelPaint);
    if (engine.getSensorMonitor().gravitySensor != null) {
      g.drawString("Yes", screenWidth - 40, y, greenValuePaint);
    } else {
      g.drawString("No", screenWidth - 40, y, redValuePaint);
    }
    y = y + 60;
    g.drawString("Gyroscope", 40, y, labelPaint);
    if (engine.getSensorMonitor().gyroscope != null) {
      g.drawString("Yes", screenWidth - 40, y, greenValuePaint);
    } else {
      g.drawString("No", screenWidth - 40, y, redValuePaint);
    }
    y = y + 60;
    g.drawString("Light", 40, y, labelPaint);
    if (engine.getSensorMonitor().lightSensor != null) {
      g.drawString("Yes", screenWidth - 40, y, greenValuePaint);
    } else {
      g.drawString("No", screenWidth - 40, y, redValuePaint);
    }
    y = y + 60;
    g.drawString("Pressure", 40, y, labelPaint);
    if (engine.getSensorMonitor().pressureSensor != null) {
      g.drawString("Yes", screenWidth - 40, y, greenValuePaint);
    } else {
      g.drawString("No", screenWidth - 40, y, redValuePaint);
    }
    y = y + 60;
    g.drawString("Humidity", 40, y, labelPaint);
    if (engine.getSensorMonitor().humiditySensor != null) {
      g.drawString("Yes", screenWidth - 40, y, greenValuePaint);
    } else {
      g.drawString("No", screenWidth - 40, y, redValuePaint);
    }
    y = y + 60;
    g.drawString("Temperature", 40, y, labelPaint);
    // Temperature reads no monitor field and always shows No in red.
    g.drawString("No", screenWidth - 40, y, redValuePaint);
    y = y + 60;
    g.drawString("Ambient Temperature", 40, y, labelPaint);
    if (engine.getSensorMonitor().ambientTemperatureSensor != null) {
      g.drawString("Yes", screenWidth - 40, y, greenValuePaint);
    } else {
      g.drawString("No", screenWidth - 40, y, redValuePaint);
    }
    y = y + 60;
    g.drawString("Proximity", 40, y, labelPaint);
    if (engine.getSensorMonitor().proximitySensor != null) {
      g.drawString("Yes", screenWidth - 40, y, greenValuePaint);
    } else {
      g.drawString("No", screenWidth - 40, y, redValuePaint);
    }
    y = y + 60;
    g.drawString("Linear Acceleration", 40, y, labelPaint);
    if (engine.getSensorMonitor().linearAcceleration != null) {
      g.drawString("Yes", screenWidth - 40, y, greenValuePaint);
    } else {
      g.drawString("No", screenWidth - 40, y, redValuePaint);
    }
    y = y + 60;
    g.drawString("Significant Motion", 40, y, labelPaint);
    if (engine.getSensorMonitor().significantMotion != null) {
      g.drawString("Yes", screenWidth - 40, y, greenValuePaint);
    } else {
      g.drawString("No", screenWidth - 40, y, redValuePaint);
    }
    y = y + 60;
    g.drawString("Motion Detector", 40, y, labelPaint);
    if (engine.getSensorMonitor().motionDetector != null) {
      g.drawString("Yes", screenWidth - 40, y, greenValuePaint);
    } else {
      g.drawString("No", screenWidth - 40, y, redValuePaint);
    }
    y = y + 60;
    g.drawString("Stationary Detector", 40, y, labelPaint);
    if (engine.getSensorMonitor().stationaryDetector != null) {
      g.drawString("Yes", screenWidth - 40, y, greenValuePaint);
    } else {
      g.drawString("No", screenWidth - 40, y, redValuePaint);
    }
    y = y + 60;
    g.drawString("Heartbeat", 40, y, labelPaint);
    if (engine.getSensorMonitor().heartbeat != null) {
      g.drawString("Yes", screenWidth - 40, y, greenValuePaint);
    } else {
      g.drawString("No", screenWidth - 40, y, redValuePaint);
    }
    y = y + 60;
    g.drawString("Heart Rate", 40, y, labelPaint);
    if (engine.getSensorMonitor().heartRate != null) {
      g.drawString("Yes", screenWidth - 40, y, greenValuePaint);
    } else {
      g.drawString("No", screenWidth - 40, y, redValuePaint);
    }
  }

  /**
   * For each event, every menu button is tested. A hit on a navigation button opens a new screen
   * built with this engine, and the remaining buttons and events are still tested afterwards.
   */
  private void handleTouches(List<TouchEvent> touchEvents, float scrollVelocity) {
    int len = touchEvents.size();
    for (int i = 0; i < len; i++) {
      TouchEvent tevent = touchEvents.get(i);
      // Only type 1 events act, and only type 0 buttons navigate. getScreenId() picks the screen: 1
      // RecorderScreen, 6 HomeScreen, 3 FileManagerScreen, 5 AboutScreen. Any other value, 4
      // included, does nothing here.
      if (tevent.type == 1) {
        for (int j = 0; j < engine.getButtonMenu().getCount(); j++) {
          Frame button = engine.getButtonMenu().getFrame(j);
          if (button.getType() == 0) {
            if (hitTest(tevent, button.getOffsetX(), button.getOffsetY(), button.getWidth(), button.getHeight())) {
              if (button.getScreenId() == 1) {
                engine.openScreen(new RecorderScreen(engine), true);
              } else if (button.getScreenId() == 6) {
                engine.openScreen(new HomeScreen(engine, true), true);
              } else if (button.getScreenId() == 3) {
                engine.openScreen(new FileManagerScreen(engine), true);
              } else if (button.getScreenId() == 5) {
                // The About button is deselected before the screen changes.
                button.setSelected(false);
                engine.openScreen(new AboutScreen(engine), true);
              }
            }
          }
        }
      }
    }
  }

  @Override
  public void backButton() {
    // Back opens AboutScreen, passing false where menu navigation passes true.
    engine.openScreen(new AboutScreen(engine), false);
  }

  @Override
  public void dispose() {
  }

  @Override
  public void paint(float deltaTime) {
    Graphics g = engine.getGraphics();
    // The background is stretched from its full size to the whole screen on every frame, even
    // before ready.
    g.drawImageRegion(
        Assets.background,
        0,
        0,
        screenWidth,
        screenHeight,
        0, 0,
        Assets.background.getWidth(),
        Assets.background.getHeight()
    );
    // The table appears only once ready; before that only the background shows.
    if (ready) {
      drawSensorRows();
    }
  }

  @Override
  public void pause() {
  }

  @Override
  public void resume() {
  }

  @Override
  public void refresh() {
  }

  @Override
  public void update(float scrollVelocity) {
    // Events are fetched on every update but handled only when ready.
    List<TouchEvent> touchEvents = engine.getTouchSource().getEvents();
    try {
      // Any exception from handleTouches is caught and discarded, which ends that batch without
      // reaching the caller.
      if (ready)
        handleTouches(touchEvents, scrollVelocity);
    } catch (Exception e) {
    }
  }

}
