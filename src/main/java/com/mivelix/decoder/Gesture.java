/*
 * Builds a fixed five-touch, two-help-point shape from a set of touches and precomputes the
 * measures used to compare shapes: ten sorted pairwise distances, their sum, a centroid, eight
 * normalized direction vectors and three summed vectors. All of this is computed once in the
 * constructor, and the getters then hand out the stored arrays and vectors directly. copy() shares
 * those objects rather than duplicating them. Gestures are ordered by their total distance through
 * compareTo, so sorting a collection of them ranks shapes by overall spread. The draw methods
 * render the skeleton, the direction vectors and a distance bar onto an Android Canvas for
 * inspection.
 */
package com.mivelix.decoder;

import android.graphics.Canvas;

import com.mivelix.coreandroid.PaintStyles;

@SuppressWarnings("unused")
public class Gesture implements Comparable<Object>
   {
   /**
    * Starts at -1, but both constructors overwrite it.
    */
   private int     number     = -1;
   private int     gestureId  = -1;
   /**
    * Holds exactly ten entries, one for each of the C(5,2) = 10 pairs among the first five
    * touches. The constructor sorts it, so after construction an index no longer tells which pair
    * a distance came from.
    */
   private float[] pointDeltas = new float[10];

   /**
    * helpPoints[0] anchors the chain through touches 0, 1 and 2, and helpPoints[1] anchors the
    * chain through touches 3 and 4. teachPoints is only read by its getter and by describe().
    */
   private final Point2[]       teachPoints,
                                helpPoints;
   private final Touch[]        touchPoints;
   private final String         name;
   private final boolean        directional;
   private final boolean        mirrored;
   private final float          totalDelta;
   private final Point2         center;
   /**
    * In each name, vnPaPb is the normalized vector from touch a to touch b, and H0 and H1 are the
    * two help points. The three names joined by an underscore hold the sum of the two vectors they
    * name.
    */
   private final Vector2D       vnP0H0,
                                vnP0P1,
                                vnP1P0,
                                vnP1P2,
                                vnP2P1,
                                vnP3H1,
                                vnP3P4,
                                vnP4P3,
                                vnP0H0_P0P1,
                                vnP1P0_P1P2,
                                vnP3H1_P3P4;

   /**
    * Needs at least five touch points and two help points, or the fixed indexes throw
    * ArrayIndexOutOfBoundsException. The array is stored as given, and setTouchId renumbers the
    * caller's own Touch objects to 0..n-1.
    */
   public Gesture(int number, Point2[] helpPoints,Touch[] touchPoints, Point2[] teachPoints, String name, int gestureId, boolean directional, boolean mirrored)
      {
      this.number     = number;
      this.helpPoints = helpPoints;
      this.touchPoints = touchPoints;
      this.teachPoints = teachPoints;
      this.name        = name;
      this.gestureId   = gestureId;
      this.directional = directional;
      this.mirrored    = mirrored;
      // assign touchIds 0,1,2, ... in array order
      for (int i=0;i<touchPoints.length;i++)
         this.touchPoints[i].setTouchId(i);

      // calculate pair distances between all touch points
      pointDeltas[0] = Geometry.manhattanDistance(touchPoints[0].getX(),
                                                  touchPoints[0].getY(),
                                                  touchPoints[1].getX(),
                                                  touchPoints[1].getY());
      // Entries 0 to 9 cover the pairs (0,1), (0,2), (1,2), (0,3), (1,3), (2,3), (0,4), (1,4),
      // (2,4) and (3,4), each exactly once.
      pointDeltas[1] = Geometry.manhattanDistance(touchPoints[0].getX(),
                                                  touchPoints[0].getY(),
                                                  touchPoints[2].getX(),
                                                  touchPoints[2].getY());
      pointDeltas[2] = Geometry.manhattanDistance(touchPoints[1].getX(),
                                                  touchPoints[1].getY(),
                                                  touchPoints[2].getX(),
                                                  touchPoints[2].getY());
      pointDeltas[3] = Geometry.manhattanDistance(touchPoints[0].getX(),
                                                  touchPoints[0].getY(),
                                                  touchPoints[3].getX(),
                                                  touchPoints[3].getY());
      pointDeltas[4] = Geometry.manhattanDistance(touchPoints[1].getX(),
                                                  touchPoints[1].getY(),
                                                  touchPoints[3].getX(),
                                                  touchPoints[3].getY());
      pointDeltas[5] = Geometry.manhattanDistance(touchPoints[2].getX(),
                                                  touchPoints[2].getY(),
                                                  touchPoints[3].getX(),
                                                  touchPoints[3].getY());
      pointDeltas[6] = Geometry.manhattanDistance(touchPoints[0].getX(),
                                                  touchPoints[0].getY(),
                                                  touchPoints[4].getX(),
                                                  touchPoints[4].getY());
      pointDeltas[7] = Geometry.manhattanDistance(touchPoints[1].getX(),
                                                  touchPoints[1].getY(),
                                                  touchPoints[4].getX(),
                                                  touchPoints[4].getY());
      pointDeltas[8] = Geometry.manhattanDistance(touchPoints[2].getX(),
                                                  touchPoints[2].getY(),
                                                  touchPoints[4].getX(),
                                                  touchPoints[4].getY());
      pointDeltas[9] = Geometry.manhattanDistance(touchPoints[3].getX(),
                                                  touchPoints[3].getY(),
                                                  touchPoints[4].getX(),
                                                  touchPoints[4].getY());

      // sort pointDeltas
      Geometry.insertionSort(pointDeltas);

      // get total
      this.totalDelta =  pointDeltas[0]+
                         pointDeltas[1]+
                         pointDeltas[2]+
                         pointDeltas[3]+
                         pointDeltas[4]+
                         pointDeltas[5]+
                         pointDeltas[6]+
                         pointDeltas[7]+
                         pointDeltas[8]+
                         pointDeltas[9];
      // get center
      center = Geometry.centroid(touchPoints);

      // get unit vectors and normalize in place
      vnP0H0 = new Vector2D(this.touchPoints[0].x,this.touchPoints[0].y,this.helpPoints[0].x,this.helpPoints[0].y);
      // vnP0P1 and vnP1P0 point in opposite directions. Both are kept because drawVectors anchors
      // each one at a different touch.
      vnP0P1 = new Vector2D(this.touchPoints[0].x,this.touchPoints[0].y,this.touchPoints[1].x,this.touchPoints[1].y);
      vnP1P0 = new Vector2D(this.touchPoints[1].x,this.touchPoints[1].y,this.touchPoints[0].x,this.touchPoints[0].y);
      vnP1P2 = new Vector2D(this.touchPoints[1].x,this.touchPoints[1].y,this.touchPoints[2].x,this.touchPoints[2].y);
      vnP2P1 = new Vector2D(this.touchPoints[2].x,this.touchPoints[2].y,this.touchPoints[1].x,this.touchPoints[1].y);
      vnP3H1 = new Vector2D(this.touchPoints[3].x,this.touchPoints[3].y,this.helpPoints[1].x,this.helpPoints[1].y);
      vnP3P4 = new Vector2D(this.touchPoints[3].x,this.touchPoints[3].y,this.touchPoints[4].x,this.touchPoints[4].y);
      vnP4P3 = new Vector2D(this.touchPoints[4].x,this.touchPoints[4].y,this.touchPoints[3].x,this.touchPoints[3].y);

      // normalize, in place
      vnP0H0.normalize();
      // Normalizing must finish before the summed vectors below are built, since they add these x
      // and y values. Built earlier, they would mix raw segment lengths.
      vnP0P1.normalize();
      vnP1P0.normalize();
      vnP1P2.normalize();
      vnP2P1.normalize();
      vnP3H1.normalize();
      vnP3P4.normalize();
      vnP4P3.normalize();

      // special average vectors
      vnP0H0_P0P1 = new Vector2D(vnP0H0.x+vnP0P1.x,vnP0H0.y+vnP0P1.y);
      vnP1P0_P1P2 = new Vector2D(vnP1P0.x+vnP1P2.x,vnP1P0.y+vnP1P2.y);

      // special average vectors
      vnP3H1_P3P4 = new Vector2D(vnP3H1.x+vnP3P4.x,vnP3H1.y+vnP3P4.y);
      }

   /**
    * Copies references only, so the new Gesture shares its touch, help and teach arrays,
    * pointDeltas and every vector with the original. A change made through either one shows in
    * both.
    */
   public Gesture(Gesture other)
   {
     this.number     = other.number;
   this.helpPoints = other.helpPoints;
   this.touchPoints = other.touchPoints;
   this.teachPoints = other.teachPoints;
   this.name        = other.name;
   this.gestureId   = other.gestureId;
   this.directional = other.directional;
   this.mirrored    = other.mirrored;
   this.pointDeltas     = other.pointDeltas;
  
  
  this.totalDelta =  other.totalDelta;
  this.center = other.center;
  this.vnP0H0 = other.vnP0H0;
  this.vnP0P1 = other.vnP0P1;
  this.vnP1P0 = other.vnP1P0;
  this.vnP1P2 = other.vnP1P2;
  this.vnP2P1 = other.vnP2P1;
  this.vnP3H1 = other.vnP3H1;
  this.vnP3P4 = other.vnP3P4;
  this.vnP4P3 = other.vnP4P3;
  this.vnP0H0_P0P1 = other.vnP0H0_P0P1;
  this.vnP1P0_P1P2 = other.vnP1P0_P1P2;
  this.vnP3H1_P3P4 = other.vnP3H1_P3P4;
   }


   public int getNumber()
   {
       return this.number;
   }
   /**
    * Ascending by totalDelta: totals of 3.0 and 5.0 give -1, and 5.0 and 3.0 give 1. If either
    * total is NaN, both tests fail and the result is 0.
    */
   public int compareDelta(Gesture g)
      {
      return this.totalDelta < g.totalDelta ? -1 : this.totalDelta > g.totalDelta ? 1 : 0;
      }
   /**
    * Draws help point 0 to touch 0 to touch 1 to touch 2 as one chain, and help point 1 to touch 3
    * to touch 4 as a second chain. The circles use a fixed radius of 40 that is not scaled by
    * DeviceInfo.scale.
    */
   public void drawSkeleton(Canvas c)
      {
         // lines
     c.drawLine(helpPoints[0].x,helpPoints[0].y,this.touchPoints[0].x,this.touchPoints[0].y,PaintStyles.whiteOutlinePaint);
     c.drawLine(this.touchPoints[0].x,this.touchPoints[0].y,this.touchPoints[1].x,this.touchPoints[1].y,PaintStyles.whiteOutlinePaint);
     c.drawLine(this.touchPoints[1].x,this.touchPoints[1].y,this.touchPoints[2].x,this.touchPoints[2].y,PaintStyles.whiteOutlinePaint);

     c.drawLine(helpPoints[1].x,helpPoints[1].y,this.touchPoints[3].x,this.touchPoints[3].y,PaintStyles.whiteOutlinePaint);
     c.drawLine(this.touchPoints[3].x,this.touchPoints[3].y,this.touchPoints[4].x,this.touchPoints[4].y,PaintStyles.whiteOutlinePaint);

     // big circles on top of the lines
     c.drawCircle(this.touchPoints[0].x,this.touchPoints[0].y,40,PaintStyles.greenOutlinePaint);
     c.drawCircle(this.touchPoints[1].x,this.touchPoints[1].y,40,PaintStyles.greenOutlinePaint);
     c.drawCircle(this.touchPoints[2].x,this.touchPoints[2].y,40,PaintStyles.greenOutlinePaint);
     c.drawCircle(this.touchPoints[3].x,this.touchPoints[3].y,40,PaintStyles.greenOutlinePaint);
     c.drawCircle(this.touchPoints[4].x,this.touchPoints[4].y,40,PaintStyles.greenOutlinePaint);
    }
   /**
    * Outlines the screen rectangle and draws a horizontal line at y = screenWidth, running from x
    * 0 to screenWidth, which marks off a square of side screenWidth at the top.
    */
   public void drawBackground(Canvas c)
      {
      c.drawRect(PaintStyles.screenRect, PaintStyles.whiteOutlinePaint);
      c.drawLine(0,   PaintStyles.screenWidth, PaintStyles.screenWidth, PaintStyles.screenWidth, PaintStyles.whiteOutlinePaint);
      }
   public Point2[] getHelpPoints()
      {
      return this.helpPoints;
      }
   /**
    * Maps the sorted distances onto a 500-pixel bar between the end marks at x 50 and x 550.
    * Because the distances add up to totalDelta, the last tick lands on x 550. For example, with a
    * total of 100, mult is 5, and a first distance of 10 puts the first tick at x 100. When all
    * five touches coincide the total is 0 and mult becomes infinite.
    */
   public void drawDeltaScale(Canvas c)
      {
      // draw delta scale
      float w     = 500;
      float mult  = w/totalDelta;
      // draw solid line 50 from origin
      c.drawLine(50,30,50,170,PaintStyles.whiteOutlinePaint);
      // draw partial line segments representing distances between pairs
      float xpos = 0;
      for (int i=0;i<pointDeltas.length;i++)
         {
         xpos += pointDeltas[i] * mult;
         c.drawLine(50+xpos,50,50+xpos,150,PaintStyles.whiteOutlinePaint);
         }
      c.drawLine(550,30,550,170,PaintStyles.whiteOutlinePaint);
      }
   public Touch[] getTouchPoints()
      {
      return this.touchPoints;
      }
   /**
    * Accepts any Object but casts it to Gesture, so comparing with anything else throws
    * ClassCastException.
    */
   @Override
   public int compareTo(Object other)
      {
      return this.compareDelta((Gesture)other);
      }
   /**
    * Draws each of the eight normalized vectors from the touch it starts at. The three summed
    * vectors are not drawn.
    */
   public void drawVectors(Canvas c)
      {
      vnP0H0.drawVector(c, this.touchPoints[0]);
      vnP0P1.drawVector(c, this.touchPoints[0]);

      vnP1P0.drawVector(c, this.touchPoints[1]);
      vnP1P2.drawVector(c, this.touchPoints[1]);
      vnP2P1.drawVector(c, this.touchPoints[2]);

      vnP3H1.drawVector(c, this.touchPoints[3]);
      vnP3P4.drawVector(c, this.touchPoints[3]);

      vnP4P3.drawVector(c, this.touchPoints[4]);
      }

   public Point2[] getTeachPoints()
      {
      return this.teachPoints;
      }
   public String getName()
      {
      return name;
      }
   public int getId()
      {
      return gestureId;
      }
   public boolean isDirectional()
      {
      return directional;
      }
   public boolean isMirrored()
      {
      return mirrored;
      }
   /**
    * Returns the live sorted array. Writing into it changes what drawDeltaScale and describe()
    * show, but not totalDelta.
    */
   public float[] getPointDeltas()
      {
      return pointDeltas;
      }
   public float getTotalDelta()
      {
      return totalDelta;
      }
   public Point2 getCenter()
      {
      return center;
      }
   public Vector2D getVnP0H0()
      {
      return vnP0H0;
      }
   public Vector2D getVnP0P1()
      {
      return vnP0P1;
      }
   public Vector2D getVnP1P0()
      {
      return vnP1P0;
      }
   public Vector2D getVnP1P2()
      {
      return vnP1P2;
      }
   public Vector2D getVnP2P1()
      {
      return vnP2P1;
      }
   public Vector2D getVnP3H1()
      {
      return vnP3H1;
      }
   public Vector2D getVnP3P4()
      {
      return vnP3P4;
      }
   public Vector2D getVnP4P3()
      {
      return vnP4P3;
      }
   public Vector2D getVnP0H0_P0P1()
      {
      return vnP0H0_P0P1;
      }
   public Vector2D getVnP1P0_P1P2()
      {
      return vnP1P0_P1P2;
      }
   public String toString()
   {
       return "number " + number + " name=" + name + " id=" + gestureId;
   }
   public Vector2D getVnP3H1_P3P4()
      {
      return vnP3H1_P3P4;
      }
   /**
    * The five touches are printed only inside the helpPoints branch. The pointDelta line lists the
    * distances in sorted order, not in pair order.
    */
   public String describe()
      {
      String s = "number " + number + " name=" + name + " id=" + gestureId;
      if (helpPoints!=null)
         s += "\nhelpPoints=" + helpPoints[0]+ helpPoints[1] +
                "\ntouches=" + this.touchPoints[0]+ this.touchPoints[1]+ this.touchPoints[2]+ this.touchPoints[3]+ this.touchPoints[4];
      if (this.teachPoints!=null)
         s+= "\nteachPoints=" + teachPoints[0]+ teachPoints[1]+ teachPoints[2]+ teachPoints[3]+ teachPoints[4];
      s +=   "\npointDelta={"  + pointDeltas[0]+ ","+pointDeltas[1]+ ","+pointDeltas[2]+ ","+pointDeltas[3]+ ","+
                                  pointDeltas[4]+ ","+pointDeltas[5]+ ","+pointDeltas[6]+ ","+pointDeltas[7]+ ","+
                                  pointDeltas[8]+ ","+pointDeltas[9]+"}"+
             "\ntotalDelta="    + totalDelta+
             "\ncenter="        + center +
             "\nvnP0H0="        + vnP0H0+
             "\nvnP0P1="        + vnP0P1+
             "\nvnP1P0="        + vnP1P0+
             "\nvnP1P2="        + vnP1P2+
             "\nvnP2P1="        + vnP2P1+
             "\nvnP3H1="        + vnP3H1+
             "\nvnP3P4="        + vnP3P4+
             "\nvnP4P3="        + this.vnP4P3+
             "\nvnP0H0_P0P1="   + vnP0H0_P0P1+
             "\nvnP1P0_P1P2="   + vnP1P0_P1P2+
             "\nvnP3H1_P3P4="   + vnP3H1_P3P4;

      return s;
      }
   /**
    * Shallow, like the copy constructor it calls.
    */
   public Gesture copy()
      {
      return new Gesture(this);
      }
   }
