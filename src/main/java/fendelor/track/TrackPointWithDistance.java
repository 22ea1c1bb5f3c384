package fendelor.track;

import fendelor.apps.common.Application;
import fendelor.apps.common.IApplication;
import fendelor.location.Coordinate;
import fendelor.util.IComparator;
import fendelor.util.MathUtil;
import fendelor.util.VectorNS;

/** 
*Sorter für TrackPoints und deren Distanzen zum Standort
*/

public class TrackPointWithDistance {
  public TrackPoint mTrackPoint;
  /**
   * -1 means no distance is known because no current position was available.
   */
  public double     mDistance=-1;

  public TrackPointWithDistance(TrackPoint tp,double distance) {
    mTrackPoint=tp;
    mDistance=distance;
  }

  public TrackPointWithDistance(TrackPoint tp) {
    this(tp,-1);
  }

  /**
  *Liefert die TrackPoints mit ihrer Distanz zum Standort, optional danach sortiert
  *@param waypoints TrackPoints
  *@param sort nach Distanz sortieren
  *@return Array from class TrackPointWithDistance
  */
  public static TrackPointWithDistance[] getTrackPointsWithDistance(VectorNS waypoints,boolean sort) {
    // Without sorting, result[i] belongs to waypoints element i.
    TrackPointWithDistance[] result=new TrackPointWithDistance[waypoints.size()];
    TrackPoint               wp;
    final IApplication       app   =Application.getInstance();
    Coordinate               currentPos=null;
    if(app!=null&&app.getMap()!=null) {
      currentPos=app.getMap().getLocation();
    }
    TrackPointWithDistance[] resultSorted;
    for(int i=0,limit=waypoints.size();i<limit;i++) {
      // Every element of waypoints must be a TrackPoint, or the cast throws.
      wp=(TrackPoint)waypoints.elementAt(i);
      if(currentPos!=null) result[i]=new TrackPointWithDistance(wp,wp.distance(currentPos));
      else result[i]=new TrackPointWithDistance(wp);
    }
    // Sorting happens only when a current position exists, because otherwise every distance is -1.
    if(currentPos!=null&&sort) {
      int sortOffset=0;
      // leading track start entries keep their place
      if(result.length>0&&TrackPoint.TrackStartText.equals(result[0].mTrackPoint.getMetaInfoText())) sortOffset=2;
      resultSorted=new TrackPointWithDistance[result.length];
      MathUtil.mergeSort(result,resultSorted,sortOffset,new IComparator() {
        public int compare(Object o1,Object o2) {
          // The cast truncates the difference, so distances less than 1 apart compare as equal.
          // For example, 0.4 - 0.9 gives 0.
          return(int)(((TrackPointWithDistance)o1).mDistance-((TrackPointWithDistance)o2).mDistance);
        }
      });
      result=resultSorted;
    }
    return result;
  }
  
}
