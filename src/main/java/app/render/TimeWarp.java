/*
 * Maps between timeline positions and media times for a clip between markIn and markOut played at
 * a constant speed, with optional linear speed ramps at its start and end. The timeline is split
 * into an ease-in segment, a constant-speed segment and an ease-out segment, and the media time
 * each one covers is the area under speed over time, so a ramp covers a trapezoid.
 * recalculateDuration derives segment lengths from the speed, while calculateSpeed (through
 * setDuration) solves for the speed that fills a given duration. The constructor and both setters
 * refresh the shared fields that getMediaTime and getTimelinePosition then read.
 */
package app.render;

// 方案：
// 把速度变化用匀加速减速运动模型来做的话
// 整个时间线上的时间可以分成3段：均速段，入点缓慢段，出点缓慢段
// 这三段时间长度加起来应该是时间线长度

public class TimeWarp {

  public static void log(String format, Object... args) {}

  /**
   * Default length of each enabled ramp on the timeline, before recalculateDuration may shorten
   * it.
   */
  public final long timeScale = 1000000;
  public long markIn;     //素材上的入点
  public long markOut;    //素材上的出点
  public boolean easeIn;  //入点减速
  public boolean easeOut; //出点加速
  public long easeInDuration = 0;  //入点减速的时间长度
  public long easeInMediaTime = 0; //入点减速的时间所覆盖的素材时间
  public long easeOutDuration = 0;  //出点加速的时间
  public long easeOutMediaTime = 0; //出点加速的时间所覆盖的素材时间
  public long normalSpeedDuration = 0; //正常的速度段的时间
  public long normalMediaDuration = 0; //正常速度段覆盖的素材时间
  public double speed = 1; //正常速度段的速度
  /**
   * startSpeed and endSpeed keep their initial 1 unless assigned from outside, so each ramp runs
   * between 1 and speed.
   */
  public double startSpeed = 1; //入点减速起点速度
  public double endSpeed = 1; //出点加速终点速度

  public TimeWarp(long markIn, long markOut, boolean easeIn, boolean easeOut) {
    log("TimeWarp, markIn %d, markOut %d, easeIn %b, easeOut %b",
            markIn, markOut, easeIn, easeOut);
    this.markIn = markIn;
    this.markOut = markOut;
    this.easeIn = easeIn;
    // Each enabled ramp starts at the default length and speed starts at 1, so the first
    // recalculateDuration gives the duration at normal speed.
    this.easeInDuration = this.easeIn ? timeScale : 0;
    this.easeOut = easeOut;
    this.easeOutDuration = this.easeOut ? timeScale : 0;
    recalculateDuration();
  }

  public void setSpeed(double speed) {
    log("setSpeed %.3f", speed);
    this.speed = speed;
    // 变速后，重新计算变速和两边加减速的曲线
    // 速度变化的时间是固定的
    this.easeInDuration = this.easeIn ? timeScale : 0;
    this.easeOutDuration = this.easeOut ? timeScale : 0;
    recalculateDuration();
  }

  /**
   * 按照给定的播放位置获得真实的素材时间
   * */
  public long getMediaTime(long timelinePosition) {
    // Without easing this is markIn + speed*position. Inside the ease-in ramp speed rises linearly
    // and the media covered is the trapezoid area: with startSpeed 1, speed 3 and a 1000000 ramp,
    // position 500000 has speed 2 and covers (1+2)*500000/2 = 750000. Positions past the total
    // duration are not clamped and keep advancing at speed.
    long absolutePosition = markIn;
    long relativePosition = 0;
    if (!easeIn && !easeOut) {
      relativePosition = (long) (speed * timelinePosition);
    } else {
      if (timelinePosition > easeInDuration) {//在入点减速段之后
        // 加入入点减速段的素材时间
        absolutePosition += easeInMediaTime;
        // With no ease-out segment, everything after the ease-in ramp runs at constant speed.
        if (easeOutDuration == 0 || timelinePosition <= easeInDuration + normalSpeedDuration) {
          // 还在均速段或第二个变换前
          relativePosition = (long) (speed *
                  (double) (timelinePosition - easeInDuration));
        } else {
          // 进入到第二个变换（加减速）段
          // 加入均速段的时间
          absolutePosition += normalMediaDuration;
          double dif = endSpeed - speed; // 均速与出点终点速度之差
          double duration = (double) (timelinePosition - easeInDuration - normalSpeedDuration);
          // Speed moves linearly from speed toward endSpeed over the ease-out ramp, and the
          // covered media is again a trapezoid.
          double calculatedSpeed = speed + dif * duration / easeOutDuration;
          relativePosition = (long)((speed + calculatedSpeed) * duration / 2);
        }
      } else {
        // 入点减速段
        double dif = speed - startSpeed;
        double duration = (double) timelinePosition;
        double calculatedSpeed = startSpeed + dif * duration / easeInDuration;
        relativePosition = (long)((startSpeed + calculatedSpeed) * duration / 2);
      }
    }
    long result = absolutePosition + relativePosition;
    log("getMediaTime (%d), result mediaTime %d", timelinePosition, result);
    return result; // 真实位置
  }

  /**
   * 按照给定的素材时间获得时间线上的位置
   * */
  public long getTimelinePosition(long mediaTime) {
    // Inverts getMediaTime. Inside a ramp, media d after time x is k*x^2/2 + v0*x, so 2d = k*x^2 +
    // 2*v0*x, which is solved with the quadratic formula taking the non-negative root. With k =
    // 2/1000000, v0 = 1 and d = 750000, the discriminant is 4 + 12 = 16 and x =
    // (-2+4)/(2*0.000002) = 500000.
    long relativePosition = mediaTime - markIn;
    long timelinePosition = 0;
    if (!easeIn && !easeOut) {
      timelinePosition = (long) (relativePosition / speed);
    } else if (relativePosition > easeInMediaTime) {
      // 已过入点减速段
      timelinePosition = easeInDuration;
      if (relativePosition > easeInMediaTime + normalMediaDuration) {
        // 出点段
        timelinePosition += normalSpeedDuration;
        double t0 = (endSpeed - speed) / easeOutDuration;
        double t1 = 2.0 * speed;
        double t2 = -2.0 * (relativePosition - easeInMediaTime - normalMediaDuration);
        double delta = t1 * t1 - 4.0 * t0 * t2;
        // A flat ramp (no speed change) makes the equation linear, x = d/v0.
        if (t0 == 0) {
          timelinePosition += (long) (-t2 / t1);
        }
        else if (delta > 0) {
          double x1 = (-t1 + Math.sqrt(delta)) / (2.0 * t0);
          double x2 = (-t1 - Math.sqrt(delta)) / (2.0 * t0);
          timelinePosition += x1 >= 0 ? (long)x1 : (long)x2;
        }
        else {
          log("getRelativeTimelinePosition, invalid case");
          timelinePosition += easeOutDuration;
        }
      }
      else {
        // 均速段
        timelinePosition += (long) ((double) (relativePosition - easeInMediaTime) / speed);
      }
    }
    else {
      // 入点减速段
      // (speed - startSpeed)/easeInDuration*x^2/2 + startSpeed*x - relativeDuration = 0
      double t0 = (speed - startSpeed) / easeInDuration;
      double t1 = 2.0 * startSpeed;
      double t2 = -2.0 * relativePosition;
      double delta = t1 * t1 - 4.0 * t0 * t2;
      if (t0 == 0) {
        timelinePosition += (long) (-t2 / t1);
      }
      else if (delta > 0) {
        double x1 = (-t1 + Math.sqrt(delta)) / (2.0 * t0);
        double x2 = (-t1 - Math.sqrt(delta)) / (2.0 * t0);
        timelinePosition += x1 >= 0 ? (long)x1 : (long)x2;
      }
      else {
        log("getRelativeTimelinePosition, invalid case");
      }
    }
    log("getRelativeTimelinePosition (%d), result timelinePosition %d", mediaTime, timelinePosition);
    return timelinePosition;
  }

  public void setDuration(long timelineDuration) {
    log("setDuration %d", timelineDuration);
    // 由新的时长反推均速段的速度
    calculateSpeed(timelineDuration);
  }

  public long getEaseInDuration() {
    return easeInDuration;
  }

  public long getEaseInMediaTime() {
    return easeInMediaTime;
  }

  public long getEaseOutDuration() {
    return easeOutDuration;
  }

  public long getNormalMediaDuration() {
    return normalMediaDuration;
  }

  public double getSpeed() {
    return speed;
  }

  public long getTotalDuration() {
    return easeInDuration + normalSpeedDuration + easeOutDuration;
  }

  /**
   * Each ramp's media time is its trapezoid area and the constant segment gets the rest. If that
   * rest is negative or either ramp covers more than half the media, each enabled ramp is given
   * half the media and a duration that keeps its average speed. E.g. media 1000000, speed 3,
   * startSpeed 1 and both ramps at 1000000 would need 2000000 per ramp, so each gets 500000 media
   * over 2*500000/4 = 250000, leaving no constant segment.
   */
  public final void recalculateDuration() {
    long mediaTime = markOut - markIn;
    log("calculateDuration, mediaTime %d, speed %.3f, easeIn %b, easeOut %b",
            mediaTime, speed, easeIn, easeOut);
    // 累积面积计算即得mediaTime
    easeInMediaTime = easeIn ? (long)((startSpeed + speed) * easeInDuration /2) : 0;
    if (!easeIn) {
      easeInDuration = 0;
    }
    easeOutMediaTime = easeOut ? (long)((endSpeed + speed) * easeOutDuration /2) : 0;
    if (!easeOut) {
      easeOutDuration = 0;
    }
    normalMediaDuration = mediaTime - easeInMediaTime - easeOutMediaTime;
    if (normalMediaDuration >= 0 && easeInMediaTime * 2 <= mediaTime && easeOutMediaTime * 2 <= mediaTime) {
      log("  Normal case");
      normalSpeedDuration = (long)(normalMediaDuration / speed);
    }
    else {
      log("  Boundary case");
      // 每个加减速段各占一半的素材时间
      if (easeIn) {
        easeInMediaTime = mediaTime / 2;
        easeInDuration = (long)((easeInMediaTime * 2) / (startSpeed + speed));
      }
      if (easeOut) {
        easeOutMediaTime = mediaTime / 2;
        easeOutDuration = (long)((easeOutMediaTime * 2) / (endSpeed + speed));
      }

      // With a single ramp the constant segment covers the other half; with two ramps only the 1
      // left over from an odd mediaTime can remain.
      normalMediaDuration = mediaTime - easeInMediaTime - easeOutMediaTime;
      if (normalMediaDuration > 0) {
        normalSpeedDuration = (long)(normalMediaDuration / speed);
      }
      else {
        normalSpeedDuration = 0;
      }
    }
    log("== result: easeIn duration %d, easeOut duration %d, normalSpeed duration %d",
            easeInDuration, easeOutDuration, normalSpeedDuration);
    log("           total duration %d", getTotalDuration());
  }

  public double getAverageSpeedIn() {
    return (startSpeed + speed) / 2;
  }

  public double getAverageSpeedOut() {
    return (speed + endSpeed) / 2;
  }

  /**
   * Solves for the constant speed that fills timelineDuration, first with full-length ramps, then
   * with the boundary split where each ramp covers half the media, and finally without easing.
   * Results are applied through recalculateDuration, so all segment fields are set afterwards.
   */
  public final void calculateSpeed(long timelineDuration) {
    long mediaTime = markOut - markIn;
    // 根据方案计算出speed
    // mediaTime三段相加
    easeInDuration = easeIn ? timeScale : 0; // fixed value
    easeOutDuration = easeOut ? timeScale : 0; // fixed value

    log("calculateSpeed, mediaTime %d, duration %d, easeIn %b, easeOut %b",
            mediaTime, timelineDuration, easeIn, easeOut);

    // normal曲线是优先考虑正常情况下的，如果超出范围则进入边界情况（两段变换）的特殊处理
    normalSpeedDuration = timelineDuration - easeInDuration - easeOutDuration;
    // The duration is shorter than the fixed ramps alone, so the normal case cannot apply.
    if (normalSpeedDuration >= 0) {
      //mediaDuration为实际的区域划成梯形，
      //并分离梯形和矩形面积，按面积和 = mediaDuration即可算出速度
      log("    Normal case");
      // media = startSpeed*Din/2 + endSpeed*Dout/2 + speed*(Dn + (Din+Dout)/2), solved for speed;
      // e.g. media 5000000, duration 4000000, both ramps 1000000 and end speeds 1 give
      // (5000000-1000000)/(2000000+1000000), about 1.333.
      speed =  ((double)mediaTime
              - (startSpeed*easeInDuration+endSpeed*easeOutDuration)/2
              ) / ((double)normalSpeedDuration+(double)(easeInDuration+easeOutDuration)/2);
      log("== result, speed %.3f", speed);
    }
    else {
      log("    Invalid normal speed duration %d, reset speed", normalSpeedDuration);
      speed = -1;
    }

    // 以下对生成的speed做有效性检查
    long checkedEaseInMediaDuration = easeIn ? (long)((startSpeed + speed) * easeInDuration / 2.0) : 0;
    long checkedEaseOutMediaDuration = easeOut ? (long)((endSpeed + speed) * easeOutDuration / 2.0) : 0;
    // A speed whose ramp would cover more than half the media does not fit the normal split, so
    // the boundary equations below are tried instead.
    if (2 * checkedEaseInMediaDuration > mediaTime) {
      speed = -1;
      log("    Invalid easingIn mediaTime %d, reset speed", checkedEaseInMediaDuration);
    }
    else if (2 * checkedEaseOutMediaDuration > mediaTime) {
      speed = -1;
      log("    Invalid easingOut mediaTime %d, reset speed", checkedEaseOutMediaDuration);
    }

    if (speed > 0) {
      // speed值有效则以下不计算
    }
    else if (easeIn && easeOut) {
      log("    Boundary case: easeIn + easeOut");
      // Both ramps, each covering half the media m, give D = m/(s0+v) + m/(s1+v); clearing
      // denominators gives D*v^2 + ((s0+s1)*D - 2m)*v + D*s0*s1 - m*(s0+s1) = 0.
      double a = timelineDuration;
      double b = (startSpeed + endSpeed)*timelineDuration - 2*mediaTime;
      double c = timelineDuration*startSpeed*endSpeed - mediaTime*(startSpeed + endSpeed);
      double delta = b*b - 4*a*c;
      if (delta > 0) {
        double x1 = (-b + Math.sqrt(delta)) / (2*a);
        double x2 = (-b - Math.sqrt(delta)) / (2*a);
        speed = x1 >= 0 ? x1 : x2;
        log("== result, speed %.3f", speed);
      }
      else {
        speed = -1;
        log("== result, invalid case");
      }
    }
    else if (easeIn) {
      log("    Boundary case: easeIn + normalSpeed");
      // The ramp covers m/2 in time m/(s0+v) and the constant segment covers m/2 in m/(2v);
      // multiplying D = m/(s0+v) + m/(2v) by 2v(s0+v) gives these coefficients. The ease-out
      // branch below is the same with endSpeed.
      double a = 2*timelineDuration;
      double b = 2*startSpeed*timelineDuration - 3*mediaTime;
      double c = -startSpeed*mediaTime;
      double delta = b*b - 4*a*c;
      if (delta > 0) {
        double x1 = (-b + Math.sqrt(delta)) / (2*a);
        double x2 = (-b - Math.sqrt(delta)) / (2*a);
        speed = x1 >= 0 ? x1 : x2;
        log("== result, speed %.3f", speed);
      }
      else {
        speed = -1;
        log("== result, invalid case");
      }
    }
    else if (easeOut) {
      log("    Boundary case: normalSpeed + easeOut");
      double a = 2*timelineDuration;
      double b = 2*endSpeed*timelineDuration - 3*mediaTime;
      double c = -endSpeed*mediaTime;
      double delta = b*b - 4*a*c;
      if (delta > 0) {
        double x1 = (-b + Math.sqrt(delta)) / (2*a);
        double x2 = (-b - Math.sqrt(delta)) / (2*a);
        speed = x1 >= 0 ? x1 : x2;
        log("== result, speed %.3f", speed);
      }
      else {
        speed = -1;
        log("== result, invalid case");
      }
    }
    else {
      speed = -1;
      log("== result, invalid case");
    }

    // A speed from the boundary equations makes each ramp cover exactly half the media, so
    // recalculateDuration takes its boundary branch and reproduces that split.
    if (speed > 0) {
      // 配合以上的speed，设置easeInDuration、easeOutDuration和normalSpeedDuration
      recalculateDuration();
    }
    else {//这里是没有合适的speed所以直接换算得到均匀速度并忽略加减数据。
      // Easing is switched off on this object, and later setSpeed calls do not turn it back on;
      // the media is then spread evenly over the duration.
      easeIn = false;
      easeOut = false;
      speed = (double)mediaTime / (double)timelineDuration;
      log("== invalid case, just ignore easing and using speed %.3f", speed);
      recalculateDuration();
    }
  }


  /**
   * Builds a temporary TimeWarp just to report the timeline length that the clip's range takes at
   * the given speed, including any ramps.
   */
  public static long getTimeWarpDuration(long markIn, long markOut,
                                         boolean easeIn, boolean easeOut,
                                         double speed) {
    TimeWarp timeWarp = new TimeWarp(markIn, markOut, easeIn, easeOut);
    timeWarp.setSpeed(speed);
    long totalDuration = timeWarp.getTotalDuration();
    log("getTimeWarpDuration: %d", totalDuration);
    return totalDuration;
  }
}
