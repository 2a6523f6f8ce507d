package com.selravan.kids.mvp.map;

import android.os.Handler;

import com.selravan.kids.network.socket.response.LocusResult;

/**
 * Plays a day's track point by point along the pre/next links set by MapUtil.processLocusData.
 * Each step sends what = 0 with the point (a point already shown is sent again when stepping back
 * over it, or forward over it after a step back); the end sends what = 1. Running starts playing;
 * pause() holds the thread until reStart() or stopPlay().
 */
public class PlayLocusRunnable implements Runnable {
    public static final int MSG_POINT = 0;
    public static final int MSG_END = 1;
    /** Time between two points while playing, in ms. */
    public static final long STEP_INTERVAL = 500;
    /** How long a paused track keeps its thread, in ms. */
    public static final long PAUSED_THREAD_TIMEOUT = 30 * 1000;

    private final Handler handler;
    private final LocusResult.Data first;
    private final Object lock = new Object();
    /** The last point sent forward; null before the first one. */
    private LocusResult.Data current;
    private boolean playing;
    private boolean finished;
    private boolean stopped;
    private boolean threadRunning;

    public PlayLocusRunnable(Handler handler, LocusResult.Data first) {
        this.handler = handler;
        this.first = first;
    }

    @Override
    public void run() {
        synchronized (lock) {
            if (stopped || finished || threadRunning) {
                return;
            }
            threadRunning = true;
            playing = true;
            try {
                // wait() lets the lock go, so the UI thread can pause and step meanwhile.
                while (true) {
                    if (!playing && !stopped && !finished) {
                        // A paused track lets its thread go after a while (or at the next step
                        // by hand); reStart starts a new one.
                        lock.wait(PAUSED_THREAD_TIMEOUT);
                        if (!playing) {
                            break;
                        }
                    }
                    if (stopped || finished) {
                        break;
                    }
                    stepForward();
                    if (finished) {
                        break;
                    }
                    lock.wait(STEP_INTERVAL);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } finally {
                threadRunning = false;
            }
        }
    }

    public boolean isPlaying() {
        synchronized (lock) {
            return playing;
        }
    }

    public void pause() {
        synchronized (lock) {
            playing = false;
            lock.notifyAll();
        }
    }

    /**
     * Goes on playing from the current point.
     *
     * @return false when the track has been played to its end (or stopped)
     */
    public boolean reStart() {
        synchronized (lock) {
            if (finished || stopped) {
                return false;
            }
            playing = true;
            lock.notifyAll();
            if (threadRunning) {
                return true;
            }
        }
        new Thread(this).start();
        return true;
    }

    /**
     * Pauses, then shows the next point (or ends the track).
     */
    public void playNext() {
        synchronized (lock) {
            playing = false;
            lock.notifyAll();
            if (!finished && !stopped) {
                stepForward();
            }
        }
    }

    /**
     * Pauses, then steps back over the current point. After the end, the current point is the
     * track's last point.
     */
    public void playPre(LocusResult.Data last) {
        synchronized (lock) {
            playing = false;
            lock.notifyAll();
            if (stopped) {
                return;
            }
            LocusResult.Data point = current != null ? current : (finished ? last : null);
            if (point == null) {
                return;
            }
            finished = false;
            stepBack(point);
        }
    }

    /**
     * Pauses and moves from the current point to the target point, step by step.
     *
     * @param isFromStart nothing is shown yet (cur is the first point)
     * @param isToStart   go back to before the first point (target is the first point)
     * @param isToEnd     the target lies after cur
     */
    public void seekTo(LocusResult.Data cur, LocusResult.Data target, boolean isFromStart, boolean isToStart, boolean isToEnd) {
        synchronized (lock) {
            playing = false;
            lock.notifyAll();
            if (stopped || target == null) {
                return;
            }
            current = isFromStart ? null : cur;
            finished = false;
            if (isToEnd) {
                while (current != target && !finished) {
                    stepForward();
                }
            } else {
                while (current != null && current != target) {
                    stepBack(current);
                }
                if (isToStart && current != null) {
                    stepBack(current);
                }
            }
        }
    }

    /**
     * Ends playing for good; the thread leaves its loop.
     */
    public void stopPlay() {
        synchronized (lock) {
            stopped = true;
            playing = false;
            lock.notifyAll();
        }
    }

    // with lock held
    private void stepForward() {
        LocusResult.Data next = current == null ? first : current.next;
        if (next == null) {
            end();
            return;
        }
        current = next;
        handler.obtainMessage(MSG_POINT, next).sendToTarget();
        if (next.next == null) {
            end();
        }
    }

    // with lock held
    private void stepBack(LocusResult.Data point) {
        handler.obtainMessage(MSG_POINT, point).sendToTarget();
        current = point.pre;
    }

    // with lock held
    private void end() {
        finished = true;
        playing = false;
        handler.sendEmptyMessage(MSG_END);
    }
}
