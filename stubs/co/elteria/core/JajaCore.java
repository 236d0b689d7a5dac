// Stand-in for the stylus SDK core (co.elteria.core.JajaCore), a small working replacement: it
// listens to the microphone (mono 16-bit PCM at 44100 Hz) and finds, in each block of samples, the
// dominant tone between the two frequencies it is given, by a Goertzel sweep in 5 Hz steps.
package co.elteria.core;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class JajaCore {
    private static final int SAMPLE_RATE = 44100;
    private static final int BLOCK_SIZE = 2048;
    private static final double STEP = 5.0;
    /** Share of the block's energy that the tone must hold to count as one. */
    private static final double TONE_SHARE = 0.2;

    private final double minFrequency;
    private final double maxFrequency;
    private volatile SignalChangedEventListener listener;
    private volatile boolean running;
    private boolean closed;
    private volatile double frequency;

    public JajaCore(double minFrequency, double maxFrequency) {
        this.minFrequency = minFrequency;
        this.maxFrequency = maxFrequency;
    }

    public void setSignalChangedListener(SignalChangedEventListener listener) {
        this.listener = listener;
    }

    /** Reads the microphone until close(), measuring each block; after close() it returns at once. */
    public void run() {
        synchronized (this) {
            if (closed)
                return;
            running = true;
        }
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), BLOCK_SIZE * 2);
        AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        short[] block = new short[BLOCK_SIZE];
        try {
            recorder.startRecording();
            while (running) {
                int filled = 0;
                while (running && filled < BLOCK_SIZE) {
                    int read = recorder.read(block, filled, BLOCK_SIZE - filled);
                    if (read <= 0)
                        break;
                    filled += read;
                }
                if (!running)
                    break;
                if (filled < BLOCK_SIZE) {
                    Thread.sleep(10);
                    continue;
                }
                frequency = dominantFrequency(block);
                SignalChangedEventListener current = listener;
                if (current != null)
                    current.onSignalUpdated();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            running = false;
            recorder.stop();
            recorder.release();
        }
    }

    private double dominantFrequency(short[] samples) {
        double energy = 0;
        for (short s : samples)
            energy += (double) s * s;
        if (energy == 0)
            return 0;
        double bestPower = 0, best = 0;
        for (double f = minFrequency; f <= maxFrequency; f += STEP) {
            double coefficient = 2 * Math.cos(2 * Math.PI * f / SAMPLE_RATE);
            double s1 = 0, s2 = 0;
            for (short s : samples) {
                double s0 = s + coefficient * s1 - s2;
                s2 = s1;
                s1 = s0;
            }
            double power = s1 * s1 + s2 * s2 - coefficient * s1 * s2;
            if (power > bestPower) {
                bestPower = power;
                best = f;
            }
        }
        // A pure tone's power is half of N times the energy; white noise gives about the energy.
        return bestPower >= TONE_SHARE * samples.length * energy ? best : 0;
    }

    public double getFrequency() {
        return frequency;
    }

    public boolean isRunning() {
        return running;
    }

    /** Ends run(), which then releases the recorder. */
    public synchronized void close() {
        closed = true;
        running = false;
    }
}
