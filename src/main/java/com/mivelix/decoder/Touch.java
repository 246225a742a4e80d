/*
 * Represents a touch as a Point2 position plus an action, a numeric id, a score, and begin and end
 * timestamps whose difference is how long the touch lasted. Touches are ordered by that duration
 * through compareTo. They can be drawn as a circle scaled by DeviceInfo.scale, or as a circle with
 * a text label.
 */
package com.mivelix.decoder;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.mivelix.coreandroid.DeviceInfo;
import com.mivelix.coreandroid.PaintStyles;

import java.util.logging.Level;

@SuppressWarnings("unused")
public class Touch extends Point2 implements Comparable<Object>
   {
   private TouchAction action;
   private long        touchId;
   private float       score;
   /**
    * elapsedMillis divides the difference by 1,000,000 and elapsedMicros by 1,000, so both fields
    * are treated as nanosecond values.
    */
   private long        timeBegan;
   private long        timeEnded;

   /**
    * Copies every field. The action object is shared rather than duplicated.
    */
   public Touch(Touch other)
      {
      super(other);
      this.action = other.action;
      this.touchId = other.touchId;
      this.score = other.score;
      this.timeBegan = other.timeBegan;
      this.timeEnded = other.timeEnded;
     }

   public Touch(Point2 point, TouchAction action, long touchId, float score, long timeBegan, long timeEnded)
      {
      super(point);
      this.action = action;
      this.touchId = touchId;
      this.score = score;
      this.timeBegan = timeBegan;
      this.timeEnded = timeEnded;
      }

   public Touch(float x, float y, TouchAction action, long touchId, float score, long timeBegan, long timeEnded)
      {
      super(x, y);
      this.action = action;
      this.touchId = touchId;
      this.score = score;
      this.timeBegan = timeBegan;
      this.timeEnded = timeEnded;
      }
   /**
    * Same as the constructor above, but the score is fixed at 1.
    */
   public Touch(float x, float y, TouchAction action, long touchId, long timeBegan, long timeEnded)
      {
      super(x, y);
      this.action = action;
      this.touchId = touchId;
      this.score = 1;
      this.timeBegan = timeBegan;
      this.timeEnded = timeEnded;
      }

   /**
    * Shorter touches sort first. Durations are compared after truncating to microseconds, so 1,500
    * ns and 1,900 ns both become 1 µs and compare as equal.
    */
   public int compareTimes(Touch another)
      {
      int returnValue = 0;
      if (another == null)
         {
         SdkLog.log(Level.SEVERE, "PTTouch compareTo another == null");
         }
      else
         {
         // Equal elapsed times give 0, as does a null argument, which is logged instead of thrown.
         returnValue = Long.compare(this.elapsedMicros(), another.elapsedMicros());
         }
      return returnValue;
      }
   public long getTouchId()
     {
     return touchId;
     }
   public void setTouchId(long touchId)
     {
     this.touchId = touchId;
     }
   @Override
   public void draw(Canvas c)
      {
    // The radius is 40 multiplied by DeviceInfo.scale, so the circle keeps its size relative to
    // the screen across densities.
    c.drawCircle(this.x, this.y, 40.0F * DeviceInfo.scale, PaintStyles.greenOutlinePaint);
      }
   public void setAction(TouchAction action)
      {
      this.action = action;
      }
   /**
    * Goes through the copy constructor, so the result is a Touch even though the declared type is
    * Point2.
    */
   @Override
   public Point2 clone()
      {
      return this.copy();
      }
   public void setTimeEnded(long timeEnded)
      {
      this.timeEnded = timeEnded;
      }
   /**
    * The circle is drawn with the caller's textPaint. The label is drawn at the touch centre and
    * shows the id, the score to two decimals, the action and the lifetime in milliseconds.
    */
   public void drawLabel(Canvas c,Paint textPaint)
      {
      c.drawCircle(this.x, this.y, 40.0F * DeviceInfo.scale,textPaint);
      c.drawText("" + this.touchId+"       "+String.format("%.02f", this.score)+" "+this.action+" tAlive="+elapsedMillis(), this.x,this.y,PaintStyles.whiteTextPaint);
      }
   @Override
   public int compareTo(Object other)
      {
      // Casts to Touch, so any other type throws ClassCastException.
      return this.compareTimes((Touch)other);
      }
   public float getScore()
      {
      return this.score;
      }
   public TouchAction getAction()
      {
      return this.action;
      }

   public void setScore(float score)
      {
      this.score = score;
      }
   public long getTimeBegan()
      {
      return timeBegan;
      }
   public long getTimeEnded()
      {
      return timeEnded;
      }
   public long elapsedMillis()
      {
      // Truncates toward zero, so a difference of 1,999,999 ns gives 1 ms.
      return (this.timeEnded - this.timeBegan) / 1000000;
      }
   public long elapsedMicros()
      {
      return (this.timeEnded - this.timeBegan) / 1000;
      }
   public Touch copy()
      {
      return new Touch(this);
      }

   @Override
   public String toString()
      {
      return super.toString() + " id=" + this.touchId + " score=" + this.score + " action=" + this.action + " timeBegan=" + this.timeBegan;
      }

   }
