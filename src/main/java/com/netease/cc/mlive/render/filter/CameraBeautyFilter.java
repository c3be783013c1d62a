/*
 * Applies a skin-smoothing effect to camera frames on the GPU. The fragment shader blurs each
 * pixel from twelve offset samples, derives a hard-lit green high-pass, and blends towards
 * smoothed, brightened colours by a power of the pixel's luminance, before optional saturation and
 * gain. The Java side turns a level, or separate smooth, brightness, white and saturation values,
 * into the params vector and a luminance exponent. It keeps those values in fields so restore can
 * reapply them. onInit must run first to fetch uniform locations, and onInputSizeChanged must run
 * before drawing to fill the sample offsets; runPendingOnDrawTasks uploads the offsets and the
 * exponent each time it runs.
 */
package com.netease.cc.mlive.render.filter;

import android.graphics.PointF;
import android.opengl.GLES20;

import com.netease.cc.mlive.opengl.CCVImageFBO;
import com.netease.cc.mlive.opengl.OpenGlUtils;

import java.nio.FloatBuffer;

public class CameraBeautyFilter extends GPUImageFilter {
    /**
     * Main fragment shader: when disableBeauty is 1 it copies the input. Otherwise it averages the
     * centre (weight 22) with twelve offset samples, the last four weighted 2, and divides by 38 =
     * 22 + 8 + 8. The green high-pass (centre minus blur plus 0.5) goes through hardlight, which
     * keeps 0.5 fixed and pushes other values towards 0 or 1. The luminance raised to
     * u_smoothSecondParam sets how far the pixel moves to the smoothed, exponent-adjusted,
     * screened and max-blended colours. params.a then mixes in the saturation matrix and params.g
     * scales the result.
     */
    private static final String BEAUTY_FRAGMENT_SHADER_HIGH = "precision highp float;\n" +
            "uniform vec2 arrSingleStepOffset[12];\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D gussianImageTexture;\n" +
            "uniform highp vec4 params;\n" +
            "uniform highp float u_smoothSecondParam;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "const highp vec3 W = vec3(0.299,0.587,0.114);\n" +
            "const mat3 saturateMatrix = mat3(\n" +
            "1.1102,-0.0598,-0.061,\n" +
            "-0.0774,1.0826,-0.1186,\n" +
            "-0.0228,-0.0228,1.1772);\n" +
            "uniform int disableBeauty;\n" +
            "float hardlight(float color)\n" +
            "{\n" +
            "if(color<=0.5)\n" +
            "{\n" +
            "color = color*color*2.0;\n" +
            "color = color*color*2.0;\n" +
            "color = color*color*2.0;\n" +
            "color = color*color*2.0;\n" +
            "color = color*color*2.0;\n" +
            "}\n" +
            "else\n" +
            "{\n" +
            "color = 1.0-color;\n" +
            "color = 1.0 - (color*color)*2.0;\n" +
            "color = 1.0-color;\n" +
            "color = 1.0 - (color*color)*2.0;\n" +
            "color = 1.0-color;\n" +
            "color = 1.0 - (color*color)*2.0;\n" +
            "color = 1.0-color;\n" +
            "color = 1.0 - (color*color)*2.0;\n" +
            "color = 1.0-color;\n" +
            "color = 1.0 - (color*color)*2.0;\n" +
            "}\n" +
            "return color;\n" +
            "}\n" +
            "void main(){\n" +
            "if(disableBeauty == 1){\n" +
            "gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "return;\n" +
            "}\n" +
            "vec4 sampleColor = texture2D(inputImageTexture, textureCoordinate) * 22.0;\n" +
            "vec2 vSampleCoord = textureCoordinate + arrSingleStepOffset[0];\n" +
            "sampleColor += texture2D(inputImageTexture, vSampleCoord);" +
            "vSampleCoord = textureCoordinate + arrSingleStepOffset[1];\n" +
            "sampleColor += texture2D(inputImageTexture, vSampleCoord);" +
            "vSampleCoord = textureCoordinate + arrSingleStepOffset[2];\n" +
            "sampleColor += texture2D(inputImageTexture, vSampleCoord);" +
            "vSampleCoord = textureCoordinate + arrSingleStepOffset[3];\n" +
            "sampleColor += texture2D(inputImageTexture, vSampleCoord);" +
            "vSampleCoord = textureCoordinate + arrSingleStepOffset[4];\n" +
            "sampleColor += texture2D(inputImageTexture, vSampleCoord);" +
            "vSampleCoord = textureCoordinate + arrSingleStepOffset[5];\n" +
            "sampleColor += texture2D(inputImageTexture, vSampleCoord);" +
            "vSampleCoord = textureCoordinate + arrSingleStepOffset[6];\n" +
            "sampleColor += texture2D(inputImageTexture, vSampleCoord);" +
            "vSampleCoord = textureCoordinate + arrSingleStepOffset[7];\n" +
            "sampleColor += texture2D(inputImageTexture, vSampleCoord);" +
            "vSampleCoord = textureCoordinate + arrSingleStepOffset[8];\n" +
            "sampleColor += texture2D(inputImageTexture, vSampleCoord)*2.0;" +
            "vSampleCoord = textureCoordinate + arrSingleStepOffset[9];\n" +
            "sampleColor += texture2D(inputImageTexture, vSampleCoord)*2.0;" +
            "vSampleCoord = textureCoordinate + arrSingleStepOffset[10];\n" +
            "sampleColor += texture2D(inputImageTexture, vSampleCoord)*2.0;" +
            "vSampleCoord = textureCoordinate + arrSingleStepOffset[11];\n" +
            "sampleColor += texture2D(inputImageTexture, vSampleCoord)*2.0;\n" +
            "sampleColor = sampleColor / 38.0;\n" +
            "vec3 centralColor = texture2D(inputImageTexture, textureCoordinate).rgb;\n" +
            "float highpassG = centralColor.g - sampleColor.g + 0.5;\n" +
            "highpassG = clamp(highpassG, 0.0, 1.0);\n" +
            "highpassG = hardlight(highpassG);\n" +
            "float alpha = dot(centralColor, W);\n" +
            "alpha = pow(alpha, u_smoothSecondParam);\n" +
            "float fSmooth = min(alpha, params.r)*0.1;\n" +
            "vec3 smoothColor = centralColor*(1.0-fSmooth) + (centralColor-vec3(highpassG-0.5)) * fSmooth;\n" +
            "smoothColor = clamp(pow(smoothColor, vec3(params.b)), vec3(0.0), vec3(1.0));\n" +
            "vec3 lvse = vec3(1.0)-(vec3(1.0)-smoothColor)*(vec3(1.0)-smoothColor);\n" +
            "vec3 bianliang = max(smoothColor, centralColor);\n" +
            "gl_FragColor.rgb = mix(centralColor, lvse, alpha);\n" +
            "gl_FragColor.rgb = mix(gl_FragColor.rgb, bianliang, alpha);\n" +
            "vec3 satcolor = gl_FragColor.rgb * saturateMatrix;\n" +
            "gl_FragColor.rgb = mix(gl_FragColor.rgb, satcolor, params.a);\n" +
            "gl_FragColor *= params.g;\n" +
            "gl_FragColor.a = 1.0;\n" +
            "}";
    /**
     * Location of the params vec4, rewritten from the four fields below by setBeautyParam and
     * restore.
     */
    private int mParamsLocation;
    /**
     * mParam0 caps the smoothing weight (params.r, which the shader multiplies by 0.1), mParam1
     * drives the gain, mParam2 the colour exponent and mParam3 the saturation mix. They persist so
     * restore can rebuild params without the caller.
     */
    private float mParam0;
    private float mParam1;
    private float mParam2;
    private float mParam3;

    private int u_smoothSecondParam;
    /**
     * Exponent applied to the pixel luminance, uploaded directly each time runPendingOnDrawTasks
     * runs. Smaller values raise mid-tone weights: luminance 0.5 becomes about 0.467 at 1.1 and
     * about 0.574 at 0.8.
     */
    private float fSmoothSecondParam = 0.8f;

    private int u_hardLightTable;
    float[] arrHardLight = new float[256];
    private FloatBuffer fbHardLight;
    /**
     * Location of disableBeauty; 1 makes the shader pass the input through unchanged, 0 enables
     * the effect.
     */
    private int mDisableBeautyLocation;

    private CCVImageFBO gaussianFBO;
    /**
     * Handle of the second program built from GAUSSIAN_FRAGMENT_SHADER in onInit; it stays 0 until
     * then and is deleted in onDestroy.
     */
    private int gaussianFilterProgram;
    int gaussianFilterPositionAttribute, gaussianFilterTextureCoordinateAttribute;
    int gaussianFilterInputTextureUniform;
    private int mGaussianTextureLocation;

    /**
     * Twelve (x, y) sample offsets in texture units, laid out as consecutive pairs, filled by
     * setTexelSize and copied into fbArrSamplerStepOffset for glUniform2fv.
     */
    private float[] arrSamplerStepOffset = new float[24];
    private FloatBuffer fbArrSamplerStepOffset;
    /**
     * Location of arrSingleStepOffset[0] in the main program; uploading 12 vec2 values from there
     * fills the whole array.
     */
    int singleStepOffset;
    /**
     * Last level passed to setBeautyLevel; restore uses it to choose between pass-through and the
     * stored params. It starts at 0, so restore before any setBeautyLevel disables the effect.
     */
    private int mLevel;

    /**
     * Same centre-weighted average as the main shader, but over twenty offsets with the last eight
     * weighted 2, so the divisor is 50 = 22 + 12 + 16.
     */
    private static final String GAUSSIAN_FRAGMENT_SHADER = "precision highp float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform vec2 arrSingleStepOffset[20];\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "void main()\n" +
            "{\n" +
            "vec4 sampleColor = texture2D(inputImageTexture, textureCoordinate) * 22.0;\n" +
            "vec2 vSampleCoord = textureCoordinate + arrSingleStepOffset[0];\n" +
            "sampleColor += texture2D(inputImageTexture, vSampleCoord);" +
            "vSampleCoord = textureCoordinate + arrSingleStepOffset[1];\n" +
            "sampleColor += texture2D(inputImageTexture, vSampleCoord);" +
            "vSampleCoord = textureCoordinate + arrSingleStepOffset[2];\n" +
            "sampleColor += texture2D(inputImageTexture, vSampleCoord);" +
            "vSampleCoord = textureCoordinate + arrSingleStepOffset[3];\n" +
            "sampleColor += texture2D(inputImageTexture, vSampleCoord);" +
            "vSampleCoord = textureCoordinate + arrSingleStepOffset[4];\n" +
            "sampleColor += texture2D(inputImageTexture, vSampleCoord);" +
            "vSampleCoord = textureCoordinate + arrSingleStepOffset[5];\n" +
            "sampleColor += texture2D(inputImageTexture, vSampleCoord);" +
            "vSampleCoord = textureCoordinate + arrSingleStepOffset[6];\n" +
            "sampleColor += texture2D(inputImageTexture, vSampleCoord);" +
            "vSampleCoord = textureCoordinate + arrSingleStepOffset[7];\n" +
            "sampleColor += texture2D(inputImageTexture, vSampleCoord);" +
            "vSampleCoord = textureCoordinate + arrSingleStepOffset[8];\n" +
            "sampleColor += texture2D(inputImageTexture, vSampleCoord);" +
            "vSampleCoord = textureCoordinate + arrSingleStepOffset[9];\n" +
            "sampleColor += texture2D(inputImageTexture, vSampleCoord);" +
            "vSampleCoord = textureCoordinate + arrSingleStepOffset[10];\n" +
            "sampleColor += texture2D(inputImageTexture, vSampleCoord);" +
            "vSampleCoord = textureCoordinate + arrSingleStepOffset[11];\n" +
            "sampleColor += texture2D(inputImageTexture, vSampleCoord);" +
            "vSampleCoord = textureCoordinate + arrSingleStepOffset[12];\n" +
            "sampleColor += texture2D(inputImageTexture, vSampleCoord) * 2.0;" +
            "vSampleCoord = textureCoordinate + arrSingleStepOffset[13];\n" +
            "sampleColor += texture2D(inputImageTexture, vSampleCoord) * 2.0;" +
            "vSampleCoord = textureCoordinate + arrSingleStepOffset[14];\n" +
            "sampleColor += texture2D(inputImageTexture, vSampleCoord) * 2.0;" +
            "vSampleCoord = textureCoordinate + arrSingleStepOffset[15];\n" +
            "sampleColor += texture2D(inputImageTexture, vSampleCoord) * 2.0;" +
            "vSampleCoord = textureCoordinate + arrSingleStepOffset[16];\n" +
            "sampleColor += texture2D(inputImageTexture, vSampleCoord) * 2.0;" +
            "vSampleCoord = textureCoordinate + arrSingleStepOffset[17];\n" +
            "sampleColor += texture2D(inputImageTexture, vSampleCoord) * 2.0;" +
            "vSampleCoord = textureCoordinate + arrSingleStepOffset[18];\n" +
            "sampleColor += texture2D(inputImageTexture, vSampleCoord) * 2.0;" +
            "vSampleCoord = textureCoordinate + arrSingleStepOffset[19];\n" +
            "sampleColor += texture2D(inputImageTexture, vSampleCoord) * 2.0;\n" +
            "gl_FragColor = sampleColor / 50.0;\n" +
            "}\n";


    /**
     * Uniform locations and the second program are obtained in onInit, so here only the Java-side
     * buffers and the FBO object are set up.
     */
    public CameraBeautyFilter() {
        super(" attribute vec4 position;\n attribute vec2 inputTextureCoordinate;\n varying vec2 textureCoordinate;\n void main()\n {\n     gl_Position = position;\n     textureCoordinate = inputTextureCoordinate;\n }\n",
                BEAUTY_FRAGMENT_SHADER_HIGH);
        gaussianFBO = new CCVImageFBO();
        fSmoothSecondParam = 0.8f;
        fbHardLight = FloatBuffer.allocate(256);
        gaussianFilterProgram = 0;
        fbArrSamplerStepOffset = FloatBuffer.allocate(24);
        setOutputFilterBuffer();
    }

    /**
     * Packs the fields into params: r = mParam0, g = 1.1^(4·mParam1 − 2), b = 1 − mParam2/2, a =
     * 0.3·mParam3. With defaults 1, 0.5, 0.5, 0 this gives g = 1.1^0 = 1 (no gain), b = 0.75 (a
     * power below 1 lifts mid-tones) and a = 0. Brightness 1 gives g = 1.21 and brightness 0 about
     * 0.826. It also resets the luminance exponent to 0.8.
     */
    private void setBeautyParam() {
        fSmoothSecondParam = 0.8f;
        float a = (float) Math.pow(1.1f, 4.0f * mParam1 - 2.0f);
        setFloatVec4(mParamsLocation, new float[]{mParam0, a, 1.0f - mParam2 * 0.5f, mParam3 * 0.3f});
    }

    /**
     * One step is 2/w by 2/h texture units, so each multiplier is half a pixel distance: pair 0 at
     * (5, −8) steps lands 10 px across and 16 px back in y. The first eight pairs are the (±5, ±8)
     * and (±8, ±5) points, which the shader weights 1; the last four, (±4, ±4), get weight 2.
     */
    private void setTexelSize(final float w, final float h) {
        PointF singleStepOffset = new PointF(2.0f / w, 2.0f / h);
        arrSamplerStepOffset[0] = singleStepOffset.x * 5.0f;
        arrSamplerStepOffset[1] = singleStepOffset.y * -8.0f;

        arrSamplerStepOffset[2] = singleStepOffset.x * 5.0f;
        arrSamplerStepOffset[3] = singleStepOffset.y * 8.0f;

        arrSamplerStepOffset[4] = singleStepOffset.x * -5.0f;
        arrSamplerStepOffset[5] = singleStepOffset.y * 8.0f;

        arrSamplerStepOffset[6] = singleStepOffset.x * -5.0f;
        arrSamplerStepOffset[7] = singleStepOffset.y * -8.0f;

        arrSamplerStepOffset[8] = singleStepOffset.x * 8.0f;
        arrSamplerStepOffset[9] = singleStepOffset.y * -5.0f;

        arrSamplerStepOffset[10] = singleStepOffset.x * 8.0f;
        arrSamplerStepOffset[11] = singleStepOffset.y * 5.0f;

        arrSamplerStepOffset[12] = singleStepOffset.x * -8.0f;
        arrSamplerStepOffset[13] = singleStepOffset.y * 5.0f;

        arrSamplerStepOffset[14] = singleStepOffset.x * -8.0f;
        arrSamplerStepOffset[15] = singleStepOffset.y * -5.0f;

        arrSamplerStepOffset[16] = singleStepOffset.x * -4.0f;
        arrSamplerStepOffset[17] = singleStepOffset.y * -4.0f;

        arrSamplerStepOffset[18] = singleStepOffset.x * -4.0f;
        arrSamplerStepOffset[19] = singleStepOffset.y * 4.0f;

        arrSamplerStepOffset[20] = singleStepOffset.x * 4.0f;
        arrSamplerStepOffset[21] = singleStepOffset.y * -4.0f;

        arrSamplerStepOffset[22] = singleStepOffset.x * 4.0f;
        arrSamplerStepOffset[23] = singleStepOffset.y * 4.0f;
        // Rewind first: the previous put left the position at 24, and a relative put from there
        // would overflow.
        fbArrSamplerStepOffset.position(0);
        fbArrSamplerStepOffset.put(arrSamplerStepOffset, 0, 24);
    }

    /**
     * Returns a new array on each call, ordered smooth, brightness, white, saturation, with the
     * values setSkinDefaultParameter stores.
     */
    public float[] getSkinDefaultParameter() {
        return new float[]{1.0f, 0.5f, 0.5f, 0.0f};
    }

    /**
     * Releases the second program and the FBO before handing over to the base class.
     */
    @Override
    protected void onDestroy() {
        gaussianFBO.Clear();
        gaussianFBO = null;
        GLES20.glDeleteProgram(gaussianFilterProgram);
        super.onDestroy();
    }

    @Override
    protected void onInit() {
        // Must come first so getProgram returns the linked main program whose uniform locations
        // are read below.
        super.onInit();
        u_smoothSecondParam = GLES20.glGetUniformLocation(getProgram(), "u_smoothSecondParam");
        mParamsLocation = GLES20.glGetUniformLocation(getProgram(), "params");

        mDisableBeautyLocation = GLES20.glGetUniformLocation(getProgram(), "disableBeauty");
        mGaussianTextureLocation = GLES20.glGetUniformLocation(getProgram(), "gussianImageTexture");

        u_hardLightTable = GLES20.glGetUniformLocation(getProgram(), "arrHardLight[0]");
        // Precompute the same hard-light curve the fragment shader applies
        for (int i = 0; i < 256; ++i) {
            // Worked values: i = 64 gives k ≈ 0.251, which the lower branch drives to almost 0. i
            // = 128 gives about 0.502, which the upper branch lifts to about 0.559.
            float k = (float) i / 255.0f;

            if (k <= 0.5f) {
                k = k * k * 2.0f;
                k = k * k * 2.0f;
                k = k * k * 2.0f;
                k = k * k * 2.0f;
                k = k * k * 2.0f;
            } else {
                k = 1.0f - k;
                k = 1.0f - k * k * 2.0f;
                k = 1.0f - k;
                k = 1.0f - k * k * 2.0f;
                k = 1.0f - k;
                k = 1.0f - k * k * 2.0f;
                k = 1.0f - k;
                k = 1.0f - k * k * 2.0f;
                k = 1.0f - k;
                k = 1.0f - k * k * 2.0f;
            }
            arrHardLight[i] = k;
            fbHardLight.put(i, 1.0f);
        }

        // Built with the same vertex shader as the main program; its attribute and sampler
        // locations are kept separately because they belong to this program.
        gaussianFilterProgram = OpenGlUtils.loadProgram(" attribute vec4 position;\n attribute vec2 inputTextureCoordinate;\n varying vec2 textureCoordinate;\n void main()\n {\n     gl_Position = position;\n     textureCoordinate = inputTextureCoordinate;\n }\n",
                GAUSSIAN_FRAGMENT_SHADER);
        gaussianFilterPositionAttribute = GLES20.glGetAttribLocation(gaussianFilterProgram, "position");
        gaussianFilterTextureCoordinateAttribute = GLES20.glGetAttribLocation(gaussianFilterProgram,
                "inputTextureCoordinate");
        gaussianFilterInputTextureUniform = GLES20.glGetUniformLocation(gaussianFilterProgram, "inputImageTexture");
        // Read from the main program, not the second one, so runPendingOnDrawTasks uploads offsets
        // to the main shader's array.
        singleStepOffset = GLES20.glGetUniformLocation(getProgram(), "arrSingleStepOffset[0]");
    }

    /**
     * Until this runs the offsets are all zero. Every sample then hits the centre, the blur equals
     * the pixel, the high-pass is exactly 0.5 and the smoothing term drops out.
     */
    @Override
    public void onInputSizeChanged(final int width, final int height) {
        super.onInputSizeChanged(width, height);
        setTexelSize(width, height);
    }

    @Override
    public void onPreDrawFrame(int mInputTextureWidth) {
        super.onPreDrawFrame(mInputTextureWidth);
    }

    /**
     * Level 0 or below disables the effect. Otherwise the stored fields are written into params
     * with the same gain and exponent mapping that setBeautyParam applies.
     */
    public void restore() {
        // Unlike setBeautyParam, this leaves fSmoothSecondParam alone, so the exponent chosen by
        // the last setBeautyLevel stays in effect.
        if (mLevel <= 0) {
            setInteger(mDisableBeautyLocation, 1);
        } else {
            setInteger(mDisableBeautyLocation, 0);
            float a = (float) Math.pow(1.1f, 4.0f * mParam1 - 2.0f);
            setFloatVec4(mParamsLocation, new float[]{mParam0, a, 1.0f - mParam2 * 0.5f, mParam3 * 0.3f});
        }
    }

    @Override
    protected void runPendingOnDrawTasks() {
        super.runPendingOnDrawTasks();
        // glUniform writes to the program in use, so this relies on the main program being current
        // after the base tasks.
        GLES20.glUniform1f(u_smoothSecondParam, fSmoothSecondParam);
        // Rewinding matters because glUniform2fv reads from the buffer's current position; count
        // 12 consumes all 24 floats.
        fbArrSamplerStepOffset.position(0);
        GLES20.glUniform2fv(singleStepOffset, 12, fbArrSamplerStepOffset);
    }

    /**
     * Levels 1 to 3 share params and only lower the luminance exponent (1.1, 1.0, 0.9), while 4
     * and 5 raise whitening and saturation and keep 0.8. For example, level 5 yields params (1, 1,
     * 0.65, 0.21). A level above 5 matches no case, so the previous fields are reapplied with
     * exponent 0.8.
     */
    public void setBeautyLevel(int level) {
        float smoothSecondParam = 0.8f;
        mLevel = level;
        if (level <= 0) {
            // Only flips the switch; the stored fields are left untouched.
            setInteger(mDisableBeautyLocation, 1);
        } else {
            setInteger(mDisableBeautyLocation, 0);
            switch (level) {
                case 1:
                    smoothSecondParam = 1.1f;
                    mParam0 = 1.0f;
                    mParam1 = 0.5f;
                    mParam2 = 0.3f;
                    mParam3 = 0.0f;
                    break;
                case 2:
                    smoothSecondParam = 1.0f;
                    mParam0 = 1.0f;
                    mParam1 = 0.5f;
                    mParam2 = 0.3f;
                    mParam3 = 0.0f;
                    break;
                case 3:
                    smoothSecondParam = 0.9f;
                    mParam0 = 1.0f;
                    mParam1 = 0.5f;
                    mParam2 = 0.3f;
                    mParam3 = 0.0f;
                    break;
                case 4:
                    mParam0 = 0.95f;
                    mParam1 = 0.5f;
                    mParam2 = 0.6f;
                    mParam3 = 0.6f;
                    break;
                case 5:
                    mParam0 = 1.0f;
                    mParam1 = 0.5f;
                    mParam2 = 0.7f;
                    mParam3 = 0.7f;
                    break;
            }
            setBeautyParam();
            // setBeautyParam resets this value, so apply the level's value afterwards
            fSmoothSecondParam = smoothSecondParam;
        }
    }

    public void setSkinBrightness(float brightness) {
        // The negated range test also rejects NaN. Each single setter re-enables the effect
        // without changing mLevel, and setBeautyParam resets the exponent to 0.8, replacing a
        // level 1 to 3 value.
        if (!(brightness >= 0.0f && brightness <= 1.0f)) {
            return;
        }
        setInteger(mDisableBeautyLocation, 0);
        mParam1 = brightness;
        setBeautyParam();
    }

    /**
     * Resulting params are (1, 1, 0.75, 0).
     */
    public void setSkinDefaultParameter() {
        mParam0 = 1.0f;
        mParam1 = 0.5f;
        mParam2 = 0.5f;
        mParam3 = 0.0f;
        setInteger(mDisableBeautyLocation, 0);
        setBeautyParam();
    }

    /**
     * Unlike the single setters, this stores the four values without any range check.
     */
    public void setSkinParameter(float smooth, float brightness, float white, float sat) {
        mParam0 = smooth;
        mParam1 = brightness;
        mParam2 = white;
        mParam3 = sat;
        setInteger(mDisableBeautyLocation, 0);
        setBeautyParam();
    }

    /**
     * Feeds params.a = 0.3·sat, so sat 1 mixes in 30% of the saturation-matrix colour.
     */
    public void setSkinSaturation(float sat) {
        if (!(sat >= 0.0f && sat <= 1.0f)) {
            return;
        }
        setInteger(mDisableBeautyLocation, 0);
        mParam3 = sat;
        setBeautyParam();
    }

    /**
     * Feeds params.r; at 1 the shader's smoothing weight can reach 0.1 for bright pixels.
     */
    public void setSkinSmooth(float smooth) {
        if (!(smooth >= 0.0f && smooth <= 1.0f)) {
            return;
        }
        setInteger(mDisableBeautyLocation, 0);
        mParam0 = smooth;
        setBeautyParam();
    }

    /**
     * Feeds params.b = 1 − white/2, so white 1 gives exponent 0.5 and white 0 leaves colours
     * unchanged.
     */
    public void setSkinWhite(float white) {
        if (!(white >= 0.0f && white <= 1.0f)) {
            return;
        }
        setInteger(mDisableBeautyLocation, 0);
        mParam2 = white;
        setBeautyParam();
    }
}
