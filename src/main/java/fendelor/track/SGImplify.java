package fendelor.track;

import fendelor.util.VectorNS;

/**
 * supplies an implementation of the Douglas-Peucker algorithm
 * for generalizing a 2D polyline.
 * <p>
 * Implements the Ramer-Douglas-Peucker polyline generalization
 * algorithm, a well known, powerful but slow algorithm for reducing the number
 * of vertices in the representation of a given polyline.
 *
 */
public class SGImplify {

	/**
	 * Simplify Line using the Ramer-Douglas-Peucker algorithm
	 * @param tol is the approximation tolerance or error tolerance value.
	 * @param V a 2D vector of tuple2f's
	 * @return a simplified polyline
	 */
	public static VectorNS simplifyLine2D(float tol, VectorNS V) {
    	// V must hold at least one element, all of them Tuple2f, since the first and last elements
    	// are read directly.
    	int n = V.size();
		Object[] v = V.getAllElements();
		float tol2 = tol * tol; //square tolerance value to avoid sqrt calculations

		Tuple2f[] vt = new Tuple2f[n];
		int[] mk = new int[n];
		VectorNS sV = new VectorNS(); // vector to hold the resulting tuple2f's

        // init tracking array marker to zeros
        for (int b = 0; b < n; b++) mk[b] = 0;

		Tuple2f first = (Tuple2f)v[0];
		Tuple2f last = (Tuple2f)v[n - 1];

		// first 2f in the polyline
		vt[0] = first;
		int k = 1;

		// drop vertices closer than the tolerance to the previously kept one
		int pv = 0;
		// This first pass compares each point with the last point kept, not with its direct
		// neighbour. A slow run of small steps therefore still leaves a point about every tol.
		for (int i = 1; i < n; i++) {
			Tuple2f t = (Tuple2f)v[i];
			Tuple2f pt = (Tuple2f)v[pv];

			if (t.distanceSquared(pt) < tol2) continue;

			vt[k++] = t;
			pv = i;
		}

		// If the pass dropped the final point, it is appended so the polyline keeps its end.
		if (pv < n - 1) vt[k++] = (Tuple2f)v[n - 1];
       	// Both end points are always marked, so the recursion only decides about the points
       	// between them.
       	mk[k - 1] = 1;
		mk[0] = 1;

		// Works on the reduced array vt[0..k-1], not on the input vector.
		simplifyDP2D(tol, vt, 0, k - 1, mk);
		for (int i = 0; i < k; i++) {
			if (mk[i] == 1) sV.addElement(vt[i]);
		}

		// make sure the original first and last points are part of the result
        n = sV.size();
		if (n > 0 && !last.equals(sV.elementAt(n - 1))) sV.addElement(last);
		if (!first.equals(sV.elementAt(0))) sV.insertElementAt(first, 0);

		return sV;
	}

	/*!===================================================================
    | simplifyDP2D(): the Douglas-Peucker polyline simplification algorithm
    | Input:  tol = approximation tolerance
    |         v[j] = j-th vertex in the polyline. (0 <= j < k)
    |         mk[j] = flag indicating if j-th vertex is used in approximation
    | Output: mk[]= array of markers matching vertex array v[]
    */
    private static void simplifyDP2D(float tol, Tuple2f v[], int j, int k, int mk[])
    {
        // A segment with no interior vertices has nothing to remove.
        if (k <= j + 1) return; // there is nothing to simplify

        int maxi = j;          // index of vertex farthest from S
        float maxd2 = 0.0f;    // distance squared of farthest vertex
        float tol2 = tol * tol;// square tolerance to prevent sqrt calculations

        // test each vertex  v[i]  for max distance  from  S = <v[j], v[k]>
        Tuple2f u = v[k].minus(v[j]);     // Segment vector S
        // When both ends coincide, cu and every cw are 0. The first branch is then taken and the
        // division is never reached.
        float cu = u.dot(u);              // squared length of  S
        float dv2;                        // distance squared from vertex v[i] to line

        for (int i = j + 1; i < k; i++)
        {
            // compute distance squared
            Tuple2f w = v[i].minus(v[j]);
            float cw = w.dot(u);

            // The projection lies before v[j], so the nearest point of the segment is v[j].
            // Likewise, past v[k] the nearest point is v[k].
            if (cw <= 0.0f) dv2 = v[i].distanceSquared(v[j]);
            else {
                if (cu <= cw) dv2 = v[i].distanceSquared(v[k]);
                else {
                    // b lies strictly between 0 and 1. Example: v[j]=(0,0), v[k]=(10,0),
                    // v[i]=(4,3) give cu=100, cw=40, b=0.4, Pb=(4,0) and dv2=9.
                    float b = cw / cu;
                    Tuple2f Pb = v[j].minus(u.times(-b));  // point on line
                    dv2 = v[i].distanceSquared(Pb);
                }
            }

            // test with current max distance 2f
            if (dv2 <= maxd2) continue;
            // v[i] is a new max vertex
            maxi = i;
            maxd2 = dv2;
        }
        // Splits only when the farthest vertex lies beyond tol. Each split keeps that vertex and
        // checks both halves the same way.
        if (maxd2 > tol2)
        {
            // split the polyline at the farthest vertex from S
            mk[maxi] = 1;      // mark v[maxi] for the simplified polyline
            // recursively simplify the two subpolylines at v[maxi]
            simplifyDP2D(tol, v, j, maxi, mk);  // polyline v[j] to v[maxi]
            simplifyDP2D(tol, v, maxi, k, mk);  // polyline v[maxi] to v[k]
        }
        // else the approximation is OK, so ignore intermediate vertices
        return;
    }

}
