/*
 * Each constant binds the shader program for one track look: DEFAULT leaves the current program
 * untouched, the QUANTIZE constants bind the Track's quantize program with a fixed or cycling
 * depth, and METAL and LIT bind the Track's metal and light programs.
 */
package mini.track.graphics;

import bogus.core.BogusCore;

import mini.track.Track;

import owg.util.Calc;
import owg.util.opengl.EGL3;
import owg.util.opengl.ShaderProgram;

public enum TrackShader {
    DEFAULT {
        @Override
        public void enable(EGL3 egl) {

        }
    },
    QUANTIZE_8 {
        @Override
        public void enable(EGL3 egl) {
            enableQuantizeProgram(egl, 8.f);
        }
    },
    QUANTIZE_16 {
        @Override
        public void enable(EGL3 egl) {
            enableQuantizeProgram(egl, 16.f);
        }
    },
    QUANTIZE_32 {
        @Override
        public void enable(EGL3 egl) {
            enableQuantizeProgram(egl, 32.f);
        }
    },
    QUANTIZE_64 {
        @Override
        public void enable(EGL3 egl) {
            enableQuantizeProgram(egl, 64.f);
        }
    },
    QUANTIZE_CYCLE {
        @Override
        public void enable(EGL3 egl) {
            // unit repeats every 240 steps within [0, 1); adding the interpolation fraction
            // smooths it between steps.
            float unit = (Track.track().currentStep + BogusCore.getInterp()) % 240f / 240f;
            // depth rises from 64 to 72 at mid-cycle and falls back, so step 120 with no
            // interpolation gives unit 0.5 and depth 72.
            float depth = 64f + 8f * Calc.fastSin(unit * 3.1415927f);
            enableQuantizeProgram(egl, depth);
        }
    },
    METAL {
        @Override
        public void enable(EGL3 egl) {
            egl.useProgram(Track.track().metalProgram);
        }
    },
    LIT {
        @Override
        public void enable(EGL3 egl) {
            egl.useProgram(Track.track().lightProgram);
        }
    };

    public abstract void enable(EGL3 egl);

    /**
     * Every quantize constant shares this one program and differs only in the depth uniform, which
     * is set after the program is bound.
     */
    private static void enableQuantizeProgram(EGL3 egl, float depth) {
        ShaderProgram quantizeProgram = Track.track().quantizeProgram;
        egl.useProgram(quantizeProgram);
        quantizeProgram.enableUniform1f("depth", depth);
    }
}
