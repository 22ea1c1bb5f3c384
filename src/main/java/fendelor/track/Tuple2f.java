package fendelor.track;

/**
 * 2D point (x = distance, y = altitude) for SGImplify.
 */
class Tuple2f {
	public float x, y;

	public Tuple2f(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public Tuple2f minus(Tuple2f t) {
		return new Tuple2f(x - t.x, y - t.y);
	}

	public Tuple2f times(float f) {
		return new Tuple2f(x * f, y * f);
	}

	public float dot(Tuple2f t) {
		return x * t.x + y * t.y;
	}

	public float distanceSquared(Tuple2f t) {
		float dx = x - t.x;
		float dy = y - t.y;
		return dx * dx + dy * dy;
	}

	public boolean equals(Object o) {
		return o instanceof Tuple2f && ((Tuple2f) o).x == x && ((Tuple2f) o).y == y;
	}

	public int hashCode() {
		return Float.floatToIntBits(x) * 31 + Float.floatToIntBits(y);
	}
}
