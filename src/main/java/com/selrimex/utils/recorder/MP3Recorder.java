package com.selrimex.utils.recorder;

import de.sciss.jump3r.mp3.BitStream;
import de.sciss.jump3r.mp3.GainAnalysis;
import de.sciss.jump3r.mp3.ID3Tag;
import de.sciss.jump3r.mp3.Lame;
import de.sciss.jump3r.mp3.LameGlobalFlags;
import de.sciss.jump3r.mp3.MPEGMode;
import de.sciss.jump3r.mp3.Presets;
import de.sciss.jump3r.mp3.Quantize;
import de.sciss.jump3r.mp3.QuantizePVT;
import de.sciss.jump3r.mp3.Reservoir;
import de.sciss.jump3r.mp3.Takehiro;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mp3.VbrMode;
import de.sciss.jump3r.mp3.Version;
import de.sciss.jump3r.mpg.Common;
import de.sciss.jump3r.mpg.Interface;
import de.sciss.jump3r.mpg.MPGLib;

/**
 * MP3 encoding of 16-bit PCM for Recorder: init, then encode per block of samples, flush once at
 * the end and close. The work is done by the pure-Java LAME port jump3r, driven through its
 * low-level API (its javax.sound based front end does not exist on Android). One encoding at a
 * time, as Recorder allows only one recording at a time.
 */
public class MP3Recorder {

    /** LAME quality 0 (best, slowest) to 9 (worst, fastest); 7 is quick and fine for voice. */
    private static final int QUALITY = 7;

    private static Lame sLame;
    private static LameGlobalFlags sFlags;

    /**
     * Starts a new encoding.
     *
     * @param inSampleRate  sample rate of the PCM given to encode, in Hz
     * @param channels      1 (mono) or 2
     * @param outSampleRate sample rate of the MP3, in Hz
     * @param outBitrate    constant bit rate in kbit/s (LAME raises it to the lowest rate the
     *                      MP3 format allows at that sample rate)
     */
    public static synchronized void init(int inSampleRate, int channels, int outSampleRate,
            int outBitrate) {
        if (sFlags != null) {
            close();
        }
        Lame lame = new Lame();
        GainAnalysis ga = new GainAnalysis();
        BitStream bs = new BitStream();
        Presets presets = new Presets();
        QuantizePVT qupvt = new QuantizePVT();
        Quantize qu = new Quantize();
        VBRTag vbr = new VBRTag();
        Version ver = new Version();
        ID3Tag id3 = new ID3Tag();
        Reservoir rv = new Reservoir();
        Takehiro tak = new Takehiro();
        MPGLib mpg = new MPGLib();
        Interface intf = new Interface();
        Common common = new Common();

        // The encoder's parts refer to one another; each gets the ones it uses.
        lame.setModules(ga, bs, presets, qupvt, qu, vbr, ver, id3, mpg);
        bs.setModules(ga, mpg, ver, vbr);
        id3.setModules(bs, ver);
        presets.setModules(lame);
        qu.setModules(bs, rv, qupvt, tak);
        qupvt.setModules(tak, rv, lame.enc.psy);
        rv.setModules(bs);
        tak.setModules(qupvt);
        vbr.setModules(lame, bs, ver);
        mpg.setModules(intf, common);
        intf.setModules(vbr, common);

        LameGlobalFlags flags = lame.lame_init();
        flags.num_channels = channels;
        flags.in_samplerate = inSampleRate;
        flags.out_samplerate = outSampleRate;
        flags.mode = channels == 1 ? MPEGMode.MONO : MPEGMode.JOINT_STEREO;
        flags.VBR = VbrMode.vbr_off;
        flags.brate = outBitrate;
        flags.quality = QUALITY;
        id3.id3tag_init(flags);
        flags.write_id3tag_automatic = false;
        int result = lame.lame_init_params(flags);
        if (result < 0) {
            throw new IllegalArgumentException("MP3 encoder rejected its parameters: " + result);
        }
        sLame = lame;
        sFlags = flags;
    }

    /**
     * Encodes samples 16-bit samples per channel (right may be null for mono) and writes the MP3
     * bytes that are ready into mp3buf.
     *
     * @return the number of bytes written to mp3buf (0 while LAME is still filling a frame)
     */
    public static synchronized int encode(short[] left, short[] right, int samples, byte[] mp3buf) {
        checkStarted();
        int[] l = new int[samples];
        int[] r = new int[samples];
        short[] rightSource = right != null ? right : left;
        // LAME's int interface takes full-range 32-bit samples: a 16-bit sample is shifted up 16.
        for (int i = 0; i < samples; i++) {
            l[i] = left[i] << 16;
            r[i] = rightSource[i] << 16;
        }
        int written = sLame.lame_encode_buffer_int(sFlags, l, r, samples, mp3buf, 0,
                mp3buf.length);
        if (written < 0) {
            throw new IllegalStateException("MP3 encoding failed: " + written);
        }
        return written;
    }

    /**
     * Encodes what is still buffered and writes the last frames into mp3buf.
     *
     * @return the number of bytes written to mp3buf
     */
    public static synchronized int flush(byte[] mp3buf) {
        checkStarted();
        int written = sLame.lame_encode_flush(sFlags, mp3buf, 0, mp3buf.length);
        if (written < 0) {
            throw new IllegalStateException("MP3 flush failed: " + written);
        }
        return written;
    }

    /** Ends the encoding and frees the encoder. */
    public static synchronized void close() {
        if (sLame != null && sFlags != null) {
            sLame.lame_close(sFlags);
        }
        sLame = null;
        sFlags = null;
    }

    private static void checkStarted() {
        if (sLame == null || sFlags == null) {
            throw new IllegalStateException("MP3Recorder.init was not called");
        }
    }
}
