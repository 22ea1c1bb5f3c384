/*
 * Tracks the direction of travel and a smoothed compass heading from successive location fixes and
 * optional magnetic-sensor readings, all held in static state. evalCompass(ILocation) drives it:
 * each fix updates a movement counter and stores its course. Once the position has changed, the
 * last three fixes are rated by their distances and bearings, and the rating feeds course and
 * compass smoothing before the ring index steps and the screen orientation is recomputed. Sensor
 * readings enter through setGeomagnetic(float) and replace the compass while standing. The getters
 * add the offset of the current orientation (0, 90, 180 or 270 degrees) while
 * mUseOrientationOffset is set.
 */
package fendelor.location;

public class    Compass {
  /**
   * Movement counter kept between 0 and 3: it rises by one per fix at speed 0.2 or more and falls
   * by one otherwise, so a single slow fix does not count as standing.
   */
  public static int mhasSpeed;

  private static int compass;
  /**
   * Set once the driven course first comes within 45 degrees of the sensor course while moving;
   * from then getEvalCompass uses the smoothed compass until standing again.
   */
  private static boolean hasDirection;
  /**
   * Course of the latest fix, either reported or derived from point bearings; -1 when neither is
   * available.
   */
  private static int directCourse;

  public static int mGeomagneticCourse;
  /**
   * Last raw sensor reading; 0 counts as no reading.
   */
  private static int  mPreGeomagneticCourse;
  public static boolean mGeomagnetic;

  private static boolean mEnableCompass;
  /**
   * Time of the last bearing change in getCourse; it starts at 0, so a first call without a
   * bearing change returns -1.
   */
  private static long mLastUpdatePointTime;
  private static float dCourse;
  private static Coordinate mPrevPoint;

  public static final int AUTO_CONST_2 = -29958153;
  public static int mOrientationMode;


  /**
   * Last three stored fixes: points[pos] is the newest, (pos+2)%3 the one before it and (pos+1)%3
   * the oldest.
   */
  private static Coordinate[] points = new Coordinate[3];
  /**
   * Compass letters in clockwise order from north, indexed by getOrientationPoint.
   */
  private final static String[] COMPASS_POINTS = new String[] {"N","O","S","W"};
  private static int pos;


  private final static int ANGLE_TOL = 30;
  private final static int ANGLE_TOL2 = 45;

  private static int resetCount;
  /**
   * Ring of the last ten course samples used for compass clustering; unfilled slots hold 0.
   */
  private static int[] sCom = new int[10];
  private static int sPos;

  private static int[] angle = new int[3];
  /**
   * dis[row][i] holds the distance from the fix evaluated in that row to a stored point, and
   * dis_angle the bearing from that point to the fix.
   */
  private static int[][] dis = new int[3][3];
  private static int[][] dis_angle = new int[3][3];

  /**
   * Ratings returned by eval: 1 best, 2 normal, 3 accepted with error; the literal 4 means
   * rejected.
   */
  private final static int NORM_EVAL = 2;
  private final static int BEST_EVAL = 1;
  private final static int ERR_EVAL = 3;

  /**
   * lo counts ratings of 3 or 4 since the last good one, lpp keeps a course saved after a run of
   * good ratings, and ok is a run score.
   */
  private static int lo;
  private static int lpp;
  private static int ok;

  private static boolean disCourse;
  private static int course;
  /**
   * The four quality scores must sum below this for a rating of 3.
   */
  private static int qLevel = 12;

  /**
   * Starting at 1 means that, until the first good rating, ratings of 3 or 4 replace the course
   * with lpp, which is still 0.
   */
  private static int ng = 1;


  public Compass()
  {
  }

  public static int getGeomagnetic()
  {
    if (mhasSpeed <= 0 && mGeomagnetic)
    {
      // The modulo keeps the sum below 360, e.g. course 300 with orientation 3 (offset 180) gives
      // 120.
      return mUseOrientationOffset
          ? (mGeomagneticCourse + getOrientationOffset(mOrientation)) % 360
          : mGeomagneticCourse;
    }
    else
    {
      return getCompass();
    }
  }

  public static int getDirectCourse()
  {
    return mUseOrientationOffset
        ? (directCourse + getOrientationOffset(mOrientation)) % 360
         : directCourse;
  }

  public static int getCourse()
  {
    return mUseOrientationOffset
        ? (course + getOrientationOffset(mOrientation)) % 360
         : course;
  }

  public static int getCompass()
  {
    return mUseOrientationOffset ? (compass + getOrientationOffset(mOrientation)) % 360 : compass;
  }

  public static int getOrientation()
  {
    return mOrientation;
  }

  public static void setGeomagnetic(float c)
  {
    int cc = (int)c;
    // Averages with the previous reading and shifts it across the 0/360 seam. For prev 10 and cc
    // 350, diff is -340, so prev becomes -350 and the result is 0; prev 350 and cc 10 give 0 too.
    // A previous reading of 0 counts as none.
    if (mPreGeomagneticCourse > 0)
    {
      int diff = mPreGeomagneticCourse - cc;
      if (diff < -180) mPreGeomagneticCourse -= 360;
      if (diff > 180) mPreGeomagneticCourse -= 360;
      mGeomagneticCourse = ((mPreGeomagneticCourse + cc) / 2 + 360) % 360;
    } else
    {
      mGeomagneticCourse = cc;
    }
    // The raw reading is stored, not the average, so each average pairs the two latest sensor
    // values.
    mPreGeomagneticCourse = cc;
  }

  /**
   * Does nothing without LocationProvider.This. Enabling sets rotate mode 1 even when no
   * orientation sensor exists, leaving mGeomagnetic unchanged. Neither branch recalculates
   * mOrientation.
   */
  public static void setGeomagnetic(boolean c)
  {
    if (LocationProvider.This != null)
    {
      if (c)
      {
        if (LocationProvider.This.hasOrientation())
        {
          LocationProvider.This.enableMagnetic(c);
          mGeomagnetic = c;
        }
        mOrientationMode = 1;
      } else
      {
        LocationProvider.This.enableMagnetic(c);
        mGeomagnetic = c;
        mOrientationMode = 0;
      }
    }
  }
  public static boolean hasGeomagnetic()
  {
    return mGeomagnetic;
  }
  public static void setOrientation(int orientation)
  {
    mOrientation = orientation;
  }

  public static void enableCompass(boolean e)
  {
    // Disabling forces orientation 0 at once through calcOrientation.
    mEnableCompass = e;
    calcOrientation();
  }
  public static boolean hasCompass()
  {
    return mEnableCompass;
  }
  /**
   * Set rotate map (orientationMode) mode
   * @param mode orientation mode
   */
  public static void setOrientationMode(int mode)
  {
    mOrientationMode = mode;
    calcOrientation();
  }
  /**
   * Return if the map should be rotated.
   * @return true if the orientation mode is greater than 0
   */
  public static boolean shouldRotateMap()
  {
    return mOrientationMode > 0;
  }
  public static void setShouldRotateMap(boolean f)
  {
    setGeomagnetic(f);
  }

  private static void calcOrientation()
  {
    if (!mEnableCompass)
    {
      mOrientation = 0;
      return;
    }
    // Modes other than 0, 1 and 2 leave mOrientation unchanged.
    switch (mOrientationMode)
    {
    case 0 :
      mOrientation = 0;
      break;
    case 1 :
    case 2 :
      // Each state is left only past a wider band than is needed to enter it: from 0, compass 100
      // enters state 6, compass 40 keeps it, and only 35 or below returns to 0.
      switch (mOrientation)
      {
      case 0 :  //senkrecht
        if (compass > 90-35 && compass < 90+45)
        {
          mOrientation = 6; //90Grad
        } else if ( compass < 270+35 && compass > 270-45)
        {
          mOrientation = 5; //270Grad
        } else if (compass < 270-45 && compass > 90+45)
        {
          mOrientation = 3; //180Grad
        }
        break;
      case 3 : //180Grad
        if (compass < 360-45 && compass > 0+45)
        {
          if (compass >= 90-45 && compass <= 90+35)
          {
            mOrientation = 6; //90Grad
          } else if (compass >= 270-35 && compass <= 270+45)
          {
            mOrientation = 5; //270Grad
          }
        } else
        {
          mOrientation = 0;
        }
        break;
      case 5 : //270Grad
        if (compass < 360-35 && compass >= 90-45)
        {
          if (compass >= 90+45 && compass <= 270-55)
          {
            mOrientation = 3; //180Grad
          } else if (compass >= 90-45 && compass <= 90+45)
          {
            mOrientation = 6; //90Grad
          }
        } else
        {
          mOrientation = 0;
        }
        break;
      case 6 : //90Grad
        if (compass < 360-45 && compass > 90-55)
        {
          if (compass >= 90+55 && compass <= 270-45)
          {
            mOrientation = 3;
          } else if (compass >= 270-45 && compass <= 270+45)
          {
            mOrientation = 5; //270Grad
          }
        } else
        {
          mOrientation = 0;
        }
        break;
      }
      break;
      default:
    }
  }

  /**
   * Clears all history and seeds the angles, compass and directCourse with c. resetCount counts the
   * resets.
   */
  private static void reset(int c)
  {
    dis = new int[3][3];
    dis_angle = new int[3][3];
    pos = sPos = 0;
    for (int i = 0; i < 10; i++)
    {
      sCom[i] = 0;
    }
    for (int i = 0; i < 3; i++)
    {
      points[i] = null;
      angle[i] = c;
      compass = c;
      directCourse = c;
    }
    resetCount++;
  }

  /**
   * Has side effects: it may reset the fix history, and while standing it copies the sensor course
   * into compass.
   */
  private static int getEvalCompass()
  {
    if (mGeomagnetic)
    {
      if (mhasSpeed > 0)
      {
        if (minAngle(directCourse,mGeomagneticCourse) < 45 || hasDirection)
        {
          if (!hasDirection)
          {
            hasDirection = true;
            // Seeds the history with the sensor course, so the smoothing starts from the heading
            // that matched.
            reset(mGeomagneticCourse);
          }
          return compass;
        } else
        {
          return mGeomagneticCourse;
        }
      } else
      {
        hasDirection = false;
        compass = mGeomagneticCourse;
        return mGeomagneticCourse;
      }
    } else
    {
      return compass;
    }
  }

  /**
   * Berechnet die Differenz-Werte fuer Kompass-Werte zwischen der aktuellen Cross-Pos.
   * und den Werten des Kompasses
   * @param div int
   * @param preAngle int
   * @param setCompass int
   * @return int
   */
  public static int getRotationAngle(int div,int preAngle,int setCompass)
    {
    // Rounds the compass to the nearest multiple of div. With div 90: h 22.5, divh 45, max 7; c
    // 100 gives a 2 and p 1, so 90; c 140 gives a 3 and p 2, so 180; c 330 gives a 7, so 0.
    float h = ((float)div)/4f;
    float divh = ((float)div)/2.0f;
    int max = (int)(360/divh)-1;
    int p = 0;
    // -1 means use getEvalCompass, with its side effects.
    int c = (setCompass != -1 ? setCompass : getEvalCompass());
    int a = (int)(c/divh);
    if ((a != 0) && (a != max))
    {
      p = a / 2 + a % 2;
    }
    float s = (float)preAngle - divh - h;
    if (s < 0) s += 360;
    float e = (float)preAngle + divh + h;
    // A dead zone keeps the previous angle: for preAngle 90 any c in (22.5, 157.5) returns 90. For
    // preAngle 0, s wraps to 292.5, s exceeds e, and the band spans the 0/360 seam.
    if (s < e ? (c > s && c < e) : (c > s || c < e))
    {
      return preAngle; //nicht nachdrehen
    }
    return p * div;
   }

  public static int mOrientation;
  public static boolean mUseOrientationOffset = true;

  /**
   * p must be non-negative, as p % 4 would otherwise give a negative index.
   */
  public static String getOrientationPoint(int p)
  {

    if (mUseOrientationOffset)
    {
      switch (mOrientation)
      {
      case 3 : p += 2; break;
      case 5 : p += 3; break;
      case 6 : p += 1; break;
      }
    }
    return COMPASS_POINTS[(p % 4)];
  }

  public static int getOrientationOffset(int orientation)
  {
    if (mUseOrientationOffset)
    {
      switch (orientation)
      {
      case 3 : return 180;
      case 5 : return 90;
      case 6 : return 270;
      }
    }
    return 0;
  }

  /**
   * Adds the offset of the current orientation to the given angle.
   *
   * @param angle int
   * @return int
   */
  public static int getOrientationAngle(int angle)
  {
     if (mUseOrientationOffset)
     {
       switch (mOrientation)
       {
       case 3 : return (angle + 180) % 360;
       case 5 : return (angle + 90) % 360;
       case 6 : return (angle + 270) % 360;
       }
     }
     return angle;
   }

  /**
   * Returns the bearing of the last movement, or -1 when no movement has been seen for more than
   * 40 seconds.
   */
  private static float getCourse(Coordinate point)
  {
    if (mPrevPoint == null)
    {
      mPrevPoint = point;
    }
    long stamp_ms = System.currentTimeMillis();
    // Only a point that differs from the reference updates the bearing and becomes the new
    // reference.
    if (mPrevPoint.hasDiv(point))
    {
      dCourse = mPrevPoint.azimuthTo(point);
      mPrevPoint = point;
      mLastUpdatePointTime = stamp_ms;
    }
    if (stamp_ms - mLastUpdatePointTime > 40000)
    {
      return -1f;
    } else
    {
      return dCourse;
    }
  }

  public static void evalCompass(ILocation loc)
  {
    if (!mEnableCompass || loc == null) return;
    Coordinate coor = loc.getLocation();
    if (coor == null || !coor.isValid()) return;

    float c = loc.getCourse();
    if (loc.getSpeed() >= 0.2f)
    {
      if (mhasSpeed < 3) mhasSpeed += 1;
    } else if (mhasSpeed > 0)
    {
      mhasSpeed--;
    }
    // A NaN or negative reported course is replaced by one derived from positions.
    if (Float.isNaN(c) || c < 0)
    {
      c = getCourse(coor);
      if (Float.isNaN(c)) c = -1f;
      disCourse = true;
    } else
    {
      disCourse = false;
    }
    directCourse = (int)c;
    // The course is stored before the movement check, so a fix at the same place still overwrites
    // the current slot's course.
    angle[pos] = directCourse;

    // Continues only for the first fix or when this fix differs from the newest stored point.
    if (points[pos] == null || coor.calMagicDiv(points[pos]) != 0)
    {
      for (int i = 0; i < angle.length; i++)
      {
        // i 0 uses the oldest point, i 1 the one before the newest, i 2 the newest. A zero
        // distance leaves that row entry from an earlier pass in place.
        int p = (pos + i + 1) % 3;
        if (points[p] != null)
        {
          int d = coor.calMagicDiv(points[p]);
          if (d > 0)
          {
            dis[pos][i] = d;
            dis_angle[pos][i] = (int)points[p].azimuthTo(coor);
          }
        }
      }

      // evalCourse must run before evalCompass, which needs the ok it updates; eval uses the
      // qLevel left by the previous evalCourse.
      int ev = eval(loc);
      evalCourse(ev,angle[pos]);
      evalCompass(ev,angle[pos]);
      // The oldest slot is overwritten with this fix, which becomes the newest.
      pos = ++pos % 3;
      points[pos] = coor;

      calcOrientation();
    }
  }


  private static void evalCourse(int eval,int c)
  {
    switch (eval)
    {
    case BEST_EVAL :
      if (ok < 0) ok = 0;

      // From the fresh start, lpp is first saved on the third consecutive best rating: ok goes 0,
      // 2, 4.
      if (ok > 3)
      {
        lpp = c;
        ng = 0;
      } else if (ng > 0) ng--;

      ok += 2;
      lo = 0;
      break;
    case NORM_EVAL :
      if (ok < 0) ok = 0;
      if (ok > 3)
      {
        ng = 0;
      } else if (ng > 0) ng--;
      ok += 1;
      lo = 0;
      break;
    case ERR_EVAL :
      if (ng > 0)
      {
        c = lpp;
      }
      ok += 1;
      lo += 1;
      break;
    case 4 :
      if (ng > 0)
      {
        c = lpp;
      }
      if (ok > 0)
      {
        ok = 0;
      } else
      {
        ok -= 1;
      }
      ng++;
      lo += 1;
      break;
    }
    // More than two poor ratings in a row lower qLevel to 8, so the next rating of 3 needs better
    // scores.
    if (disCourse)
    {
      qLevel = (lo <= 2 ? 10 : 8);
    } else
    {
      qLevel = (lo <= 2 ? 12 : 8);
    }
    course = c;
  }

  /**
   * Auswertung des best. möglichen Drehwinkels der Karte
   * @param eval int
   * @param c int
   */
  private static void evalCompass(int eval,int c)
  {
    // Only ratings 1 to 3 with a run score above 6 add a sample.
    if (eval >= 4 || ok <= 6)
    {
      return;
    }
    sCom[sPos] = c;
    sPos = ++sPos % 10;

    int m = 0;
    int mc;
    int d = 0;

    // Finds the sample with the most others within 30 degrees and averages that group; the first
    // largest group wins ties. E.g. six samples near 90 and four zeros give a group of six
    // averaging about 90.
    for (int i = 0; i < sCom.length; i++)
    {
      m = mc = 0;
      for (int j = 0; j < sCom.length; j++)
      {
        if (min(sCom[i],sCom[j]) < ANGLE_TOL)
        {
          mc += 1;
          m += sCom[j];
        }
      }
      if (mc > d)
      {
        d = mc;
        c = m / d;
      }
    }
    // At least five of the ten samples must agree before compass changes.
    if (d >= 5)
    {
      // A group averaging 0, as unfilled slots form, is taken only when directCourse is 0 too.
      if (c != 0 || directCourse == 0)
      {
        compass = c;
      }
    }
  }

  private static int eval(ILocation loc)
  {
    boolean dis_cont = checkCont(dis[pos],false);
    boolean angle_cont = checkPosContAngle(angle);
    boolean dis_angle_cont = checkContAngle(dis_angle[pos]);
    // True when, for at least one pair, the fix is nearer the more recent stored point; otherwise
    // the rating is 4.
    boolean dis_order = (dis[pos][2] < dis[pos][1] ||
                         dis[pos][2] < dis[pos][0] ||
                         dis[pos][1] < dis[pos][0]);

    int dis_quality = checkDis(dis[pos],false);
    int angle_quality = checkPosAngle(angle,true);
    int dis_angle_quality = checkAngle(dis_angle[pos],false);
    int angleToDis_quality = checkAngle(angle[pos],dis_angle[pos],false);

    int ev = 4;
    if (angle[pos] == -1 || !dis_order || !(dis_cont || angle_cont || dis_angle_cont))
    {
      ev = 4;
    } else if (dis_quality < 4 && angle_quality < 3 &&
               angleToDis_quality < 3 &&
               dis_angle_quality < 4)
    {
      ev = 1;
    } else if (dis_quality < 5 && angle_quality < 4 &&
               dis_angle_quality < 5  &&
               (angleToDis_quality < 3 ||
                (!disCourse && angleToDis_quality < 4)))
    {
      ev = 2;
    } else if (dis_cont || dis_quality < 5)
    {
      // E.g. scores 4, 3, 2 and 2 sum to 11, below qLevel 12, so rating 3; with qLevel 8 they give
      // 4.
      int q = dis_quality + angle_quality +
              dis_angle_quality + angleToDis_quality;
      if (q < qLevel)
      {
        ev = 3;
      }
    }
    return ev;
  }

  private static int getPos(int p)
  {
    // 0 maps to the newest slot, 1 to the one before it, 2 to the oldest.
    return (p == 1 ? (pos + 2) % 3 : (p == 2 ? (pos + 1) % 3 : pos));
  }

  private static boolean checkCont(int[] c,boolean o)
  {
    // With o false, each distance may exceed the one before it by less than 10.
    int m1 = c[0] - c[1];
    int m2 = c[1] - c[2];

    if (o)
    {
      return (m1 < 10 && m2 < 10);
    } else
    {
      return (m1 > -10 && m2 > -10);
    }
  }

  private static boolean checkContAngle(int[] c)
  {
    int m1 = minRotAngle(c[0],c[1]);
    int m2 = minRotAngle(c[1],c[2]);

    // False only when the two turns go past 30 degrees in opposite directions, as in a zig-zag.
    return (m1 > -ANGLE_TOL && m2 > -ANGLE_TOL) ||
           (m1 < ANGLE_TOL && m2 < ANGLE_TOL);
  }

  private static boolean checkPosContAngle(int[] c)
  {
    int m1 = minRotAngle(c[getPos(0)],c[getPos(1)]);
    int m2 = minRotAngle(c[getPos(1)],c[getPos(2)]);

    return (m1 > -ANGLE_TOL && m2 > -ANGLE_TOL) ||
           (m1 < ANGLE_TOL && m2 < ANGLE_TOL);
  }

  /**
   * Signed shortest turn from a1 to a2 in [-180, 180]: 10 to 30 gives 20, 350 to 10 gives 20, 10
   * to 350 gives -20.
   */
  public static int minRotAngle(int a1,int a2)
  {
    int v = 1;
    int c = a1 - a2;
    if (c < 0)
    {
      v = -1;
      c *= v;
    }
    if (c > 180)
    {
      c = (360 - c) * v;
    } else
    {
      c = c*v * -1;
    }
    return c;
  }

  private static int min(int a1,int a2)
  {
    // Plain difference without wrapping: 355 and 5 give 350.
    return (a1 > a2 ? a1 - a2 : a2 - a1);
  }

  /**
   * Berechnet den Abstand zwischen zwei Winkeln unabhängig ob
   * kleiner 359 oder größer 0.
   * @param a1 int
   * @param a2 int
   * @return int
   */
  public static int minAngle(int a1,int a2)
  {
    int c = a1 - a2;
    if (c < 0) c *= -1;
    if (c > 180) c = 360-c;
    return c;
  }

  private static int meanAngle(int a1,int a2)
  {
    // Moves a1 half way toward a2: 350 and 10 give 0.
    return (a1 + minRotAngle(a1,a2)/2 + 360) % 360;
  }

  private static int meanAngle(int a1,int a2,int a3)
  {
    return (a1 + (minRotAngle(a1,a2) + minRotAngle(a1,a3))/3 + 360) % 360;
  }


  /**
   * Scores how well the newest course agrees with the two before it: 1 when both are within 30
   * degrees, 2 only the previous, 3 only the oldest, 4 when just those two agree, else 5.
   */
  private static int checkPosAngle(int[] a,boolean o)
  {
    int best=1,first,middle,last;
    first = 0; middle = 1; last=2;
    if (!o)
    {
      first = 2; middle = 1; last=0;
    }

    boolean c01,c02,c12;
    int c = minAngle(a[getPos(first)],a[getPos(middle)]);
    c01 = c <= ANGLE_TOL;

    c = minAngle(a[getPos(first)],a[getPos(last)]);
    c02 = c <= ANGLE_TOL;
    c = minAngle(a[getPos(middle)],a[getPos(last)]);
    c12 = c <= ANGLE_TOL;

    if (c01 && c02)
    {
      return best;
    } else if (c01)
    {
      return 2;
    } else if (c02)
    {
      return 3;
    } else if (c12)
    {
      return 4;
    } else
    {
      return 5;
    }
  }


  private static int checkAngle(int[] a,boolean o)
  {
    int best=1,first,middle,last;
    first = 0; middle = 1; last=2;
    if (!o)
    {
      first = 2; middle = 1; last=0;
    }

    boolean c01,c02,c12;
    int c = minAngle(a[first],a[middle]);
    c01 = c <= ANGLE_TOL;

    c = minAngle(a[first],a[last]);
    c02 = c <= ANGLE_TOL;
    c = minAngle(a[middle],a[last]);
    c12 = c <= ANGLE_TOL;

    if (c01 && c02)
    {
      return best;
    } else if (c01)
    {
      return 2;
    } else if (c02)
    {
      return 3;
    } else if (c12)
    {
      return 4;
    } else
    {
      return 5;
    }
  }

  /**
   * Scores the course against bearings from the stored points, newest first: 1 when within 30 of
   * the mean of the two newest, then looser matches down to 5.
   */
  private static int checkAngle(int a,int[] da,boolean o)
  {
    int i0 = 0;
    int i1 = 1;
    int i2 = 2;
    if (!o)
    {
      i0 = 2;
      i2 = 0;
    }
    if (minAngle(a,meanAngle(da[i0],da[i1])) <= ANGLE_TOL)
    {
      return 1;
    } else if (minAngle(a,meanAngle(da[i0],da[i1],da[i2])) <= ANGLE_TOL2)
    {
      return 2;
    } else if (minAngle(a,da[i1]) <= ANGLE_TOL2 ||
               minAngle(a,meanAngle(da[i0],da[i1])) <= ANGLE_TOL2 ||
               minAngle(a,meanAngle(da[i1],da[i2])) <= ANGLE_TOL)
    {
      return 3;
    } else if (minAngle(a,da[i2]) <= ANGLE_TOL2 ||
               minAngle(a,meanAngle(da[i0],da[i2])) <= ANGLE_TOL2)
    {
      return 4;
    } else
    {
      return 5;
    }
  }

  /**
   * With o false, d[2] is the distance to the newest point, d[1] to the one before it and d[0] to
   * the oldest.
   */
  private static int checkDis(int[] d,boolean o)
  {
    int best=1,first,middle,last;
    boolean err1,err2;
    first = 0; middle = 1; last=2;
    if (!o)
    {
      first = 2; middle = 1; last=0;
    }

    // The distance to the newest point must lie within 6000 of the value in the previous row, else
    // the score is 5.
    err1 = ((d[first] - dis[getPos(1)][first] < 6000) &&
            (d[first] - dis[getPos(1)][first] > -6000));
    if (err1)
    {
      if (d[first] > 30 && d[middle] > 60 && d[last] > 100)
      {
        return best;
      } else if (d[first] > 30)
      {
        return 2;
      } else if (d[first] > 10 && d[middle] > 30 && d[last] > 100)
      {
        return 3;
      } else if (d[first] > 10 || (d[middle] > 30 && d[last] > 100))
      {
        return 4;
      }
    }
    return 5;
  }

}
