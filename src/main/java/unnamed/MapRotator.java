/*
 * Animates the map's rotation angle on a worker thread and rotates points by a snapshot of that
 * angle. setTargetAngle stores the rounded goal in roundedTarget. startRotation then derives a
 * speed that covers the shorter-way difference in 600 ms and starts or wakes the thread. The
 * thread's run loop advances targetAngle, which holds the current animated angle, and requests
 * repaints until the goal is reached. snapAngle copies the rounded current angle into
 * snappedAngle, which every public point transform uses, so transforms change only when snapAngle
 * is called.
 */
package unnamed;

import android.graphics.PointF;

import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.MapModel;
import ru.yandex.yandexmapkit.utils.ScreenPoint;

public final class MapRotator implements Runnable {
    private MapController mapController;
    private float speed;
    private int roundedTarget;
    private int snappedAngle;
    /**
     * Volatile because isActive, getCurrentAngle and setCurrentAngle use it without the monitor.
     */
    private volatile float targetAngle;
    private volatile boolean running;
    private long lastTime;
    private int elapsed;
    private boolean enabled;
    private boolean locked;
    private Thread thread;
    private MapPoint pivot = new MapPoint(0L, 0L);
    private static float[] scratchPoint = new float[2];

    public MapRotator(MapController mapController) {
        this.mapController = mapController;
        this.start();
    }

    private synchronized PointF rotatePoint(float pointX, float pointY, float angle) {
        PointF result;
        // Angles that truncate to 0, such as 0.7 or -0.9, leave the point unchanged.
        if ((int)angle != 0) {
            double radians = Math.toRadians((double) angle);
            float newX = (float)((double)pointX * Math.cos(radians) - (double)pointY * Math.sin(radians));
            float newY = (float)((double)pointX * Math.sin(radians) + Math.cos(radians) * (double)pointY);
            result = new PointF(newX, newY);
        } else {
            result = new PointF(pointX, pointY);
        }
        return result;
    }

    /**
     * Rotates about (originX, originY): it rotates the offset from the origin and adds the origin
     * back. Point (2, 1) around (1, 1) by 90 degrees gives (1, 2).
     */
    private static PointF rotatePointAround(float pointX, float pointY, float originX, float originY, float angle) {
        PointF result;
        if ((int)angle != 0) {
            double radians = Math.toRadians((double) angle);
            float newX = (float)((double)pointX * Math.cos(radians) - (double)pointY * Math.sin(radians) - (double)originX * (Math.cos(radians) - 1.0D) + (double)originY * Math.sin(radians));
            float newY = (float)((double)pointX * Math.sin(radians) + (double)pointY * Math.cos(radians) - (double)originY * (Math.cos(radians) - 1.0D) - (double)originX * Math.sin(radians));
            result = new PointF(newX, newY);
        } else {
            result = new PointF(pointX, pointY);
        }
        return result;
    }

    public final synchronized PointF rotateAroundScreenPivot(float pointX, float pointY) {
        ScreenPoint pivotScreen = this.getPivotScreenPoint();
        // The negated snapped angle undoes the map rotation around the pivot's screen position.
        return rotatePointAround(pointX, pointY, pivotScreen.getX(), pivotScreen.getY(), -this.snappedAngle);
    }

    private synchronized void startRotation() {
        this.lastTime = System.currentTimeMillis();
        this.elapsed = 0;
        // The difference is truncated to whole degrees and wrapped the shorter way round: goal 10
        // from current 350 gives -340, then +20.
        int angleDiff = (int)((float)this.roundedTarget - this.targetAngle);
        if (Math.abs(angleDiff) > 180) {
            angleDiff = angleDiff > 0 ? angleDiff - 360 : angleDiff + 360;
        }

        // Degrees per millisecond, so the difference is covered in 600 ms; 20 degrees gives about
        // 0.033.
        this.speed = (float)angleDiff / 600.0F;
        if (Math.abs(this.speed) > 180.0F) {
            this.speed = this.speed > 0.0F ? this.speed - 360.0F : this.speed + 360.0F;
        }

        // The first call creates and starts the thread; later calls wake its wait in run.
        if (this.thread == null) {
            this.thread = new Thread(this, "ymm-map-rotator");

            for(Thread t = this.thread; t != null && t.isAlive(); Thread.yield()) {
                ;
            }

            this.thread.start();
        } else {
            this.notifyAll();
        }

    }

    public final synchronized PointF transformPoint(float pointX, float pointY) {
        PointF rotated = this.rotateAroundScreenPivot(pointX, pointY);
        MapModel mapModel = this.mapController.getMapModel();
        // The perspective back-mapping is applied only while rotation is active and the model uses
        // perspective.
        if (this.isActive() && mapModel.getPerspective()) {
            scratchPoint[0] = rotated.x;
            scratchPoint[1] = rotated.y;
            mapModel.getMatrixPerspBack().mapPoints(scratchPoint);
            rotated.x = scratchPoint[0];
            rotated.y = scratchPoint[1];
        }

        return rotated;
    }

    public final synchronized PointF rotateAround(float pointX, float pointY, float originX, float originY) {
        return rotatePointAround(pointX, pointY, originX, originY, (float)this.snappedAngle);
    }

    public final void setTargetAngle(float newAngle) {
        this.roundedTarget = Math.round(newAngle);
        // While locked or disabled only the goal is recorded. setLocked(false) later starts the
        // animation if the angle differs.
        if (!this.locked && this.enabled) {
            this.startRotation();
        }

    }

    public final synchronized void setPivot(MapPoint newPivot) {
        this.pivot = newPivot;
    }

    public final void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            // Disabling sets the goal to 0, so the angle animates back to 0.
            if (!this.enabled) {
                this.roundedTarget = 0;
            }

            this.startRotation();
        }

    }

    public final boolean isActive() {
        // Stays true after disabling until the animation has brought the angle to exactly 0.
        return this.enabled || this.targetAngle != 0.0F;
    }

    public final float getCurrentAngle() {
        return (float)((int)this.targetAngle);
    }

    public final synchronized PointF rotateAroundPivot(float pointX, float pointY) {
        return rotatePointAround(pointX, pointY, (float)this.pivot.x, (float)this.pivot.y, (float)this.snappedAngle);
    }

    public final void setCurrentAngle(float newAngle) {
        // Writes the animated angle directly, without changing the goal or waking the thread.
        this.targetAngle = newAngle;
    }

    public final boolean isLocked() {
        return this.locked;
    }

    public final synchronized void setLocked(boolean shouldLock) {
        if (this.locked != shouldLock) {
            this.locked = shouldLock;
            if (!this.locked && this.enabled && this.targetAngle != (float)this.roundedTarget) {
                this.startRotation();
            }
        }

    }

    public final int getSnappedAngle() {
        return this.snappedAngle;
    }

    public final synchronized PointF unrotateAroundPivot(float pointX, float pointY) {
        return rotatePointAround(pointX, pointY, (float)this.pivot.x, (float)this.pivot.y, (float)(-this.snappedAngle));
    }

    public final synchronized PointF rotateAroundOrigin(float pointX, float pointY) {
        return this.rotatePoint(pointX, pointY, (float)this.snappedAngle);
    }

    public final synchronized void snapAngle() {
        this.snappedAngle = Math.round(this.targetAngle);
    }

    public final ScreenPoint getPivotScreenPoint() {
        PointF screenPoint = this.mapController.getTiledSurface().toScreenPoint(this.pivot);
        return new ScreenPoint(screenPoint.x, screenPoint.y);
    }

    public final synchronized void start() {
        this.running = true;
    }

    public final synchronized Thread stop() {
        // notifyAll wakes run, which then sees the flag, leaves its loop and clears thread. The
        // returned thread is null if none was started.
        this.running = false;
        this.notifyAll();
        return this.thread;
    }

    @Override
    public final synchronized void run() {
        while(this.running) {
            // Animates only while a nonzero speed remains and the truncated angle differs from the
            // goal.
            while(this.running && this.speed != 0.0F && (int)this.targetAngle != this.roundedTarget) {
                MapModel mapModel = this.mapController.getMapModel();
                // While enabled, a model that blocks rotation or needs a pivot change pauses the
                // animation until the next notify.
                if ((mapModel.isBlockRotate() || mapModel.isNeedChangePivot()) && this.enabled) {
                    break;
                }

                long currentTime = System.currentTimeMillis();
                long delta = currentTime - this.lastTime;
                this.lastTime = System.currentTimeMillis();
                this.elapsed = (int)((long)this.elapsed + delta);
                // After 600 ms the angle is set exactly to the goal, absorbing rounding and timer
                // drift. At 0.033 degrees per ms, each 40 ms frame adds about 1.3 degrees.
                if (!((float)this.elapsed > 600.0F)) {
                    this.targetAngle += this.speed * (float)delta;
                    this.mapController.notifyRepaint();
                    try {
                        // wait releases the monitor, so setters and transforms can run between
                        // frames; notifyAll ends the wait early.
                        this.wait(40L);
                    } catch (Exception e) {
                    }
                } else {
                    this.targetAngle = (float)this.roundedTarget;
                    this.mapController.notifyRepaint();
                    break;
                }
            }

            if (this.running) {
                try {
                    this.wait();
                } catch (Exception e) {
                }
            }
        }

        // Cleared so a later startRotation creates a fresh thread.
        this.thread = null;
    }
}
