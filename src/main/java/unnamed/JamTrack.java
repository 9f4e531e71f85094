/*
 * Holds one parsed jam track: its style, speed and quality, its points as flat x,y int pairs, and
 * their bounding box.
 */
package unnamed;

public final class JamTrack {
	JamLabel[] labels;
	int[] coords;
	int count;
	int minX;
	int minY;
	int maxX;
	int maxY;
	MapPoint point;
	int style;
	float speed;
	int quality;

	public JamTrack(int style, float speed, int quality, int capacity) {
		this.coords = new int[capacity < 2 ? 2 : capacity];
		this.count = 0;
		// The min bounds start at Integer.MAX_VALUE and the max bounds at 0, so the first point
		// sets both.
		this.minX = Integer.MAX_VALUE;
		this.minY = Integer.MAX_VALUE;
		this.maxX = 0;
		this.maxY = 0;
		this.point = new MapPoint();
		this.style = style;
		this.speed = speed;
		this.quality = quality;
	}
}
