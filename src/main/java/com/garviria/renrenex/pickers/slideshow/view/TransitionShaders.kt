/*
 * Holds the fragment shader sources that TransitionFilter compiles, one per transition effect.
 * Every two-input shader shares one layout: iTime is the transition progress, iWidth and iHeight
 * give the output size, iTextureWidth/Height 1 and 2 give the input sizes, and
 * textureCoordinate1/2 with inputImageTexture1/2 carry the two slides. Each shader first crops its
 * inputs to fill the output at the output's aspect ratio, then blends them by iTime.
 * TransitionFilter itself writes only iTime, iWidth and iHeight.
 */
package com.garviria.renrenex.pickers.slideshow.view

/**
 * These accessors return fixed strings. Object properties are initialized before any outside call
 * can reach them, so declaring the vals below the functions is fine.
 */
object TransitionShaders {
    fun fadeShaderSource(): String = fadeShader

    fun blurShaderSource(): String = blurShader

    fun filmRollShaderSource(): String = filmRollShader

    fun noneShaderSource(): String = noneShader

    fun slideShaderSource(): String = slideShader

    fun wipeShaderSource(): String = wipeShader

    /**
     * Fill-crop example: an output of 1080x1920 (ratio 0.5625) with a 4000x3000 input (ratio
     * 1.333) gives rate 1.333 and scale (0.42, 1.0). The x coordinates then map to 0.29..0.71, so
     * the sides are cropped and the full height is kept. When the output is wider than the input,
     * scale.y shrinks instead and the top and bottom are cropped. The fade mixes linearly: iTime
     * 0.25 gives 75% of the first slide and 25% of the second.
     */
    private val fadeShader = """
        precision highp float;
        uniform float iTime;
        uniform float iWidth;
        uniform float iHeight;
        uniform float iTextureWidth1;
        uniform float iTextureHeight1;
        uniform float iTextureWidth2;
        uniform float iTextureHeight2;

        varying vec2 textureCoordinate1;
        varying vec2 textureCoordinate2;

        uniform sampler2D inputImageTexture1;
        uniform sampler2D inputImageTexture2;

        void main() {
            // fill aspect ratio
            float screenRatio = iWidth / iHeight;
            
            // inputImageTexture1
            float texRatio1 = iTextureWidth1 / iTextureHeight1;
            float rate = max(screenRatio, texRatio1);
            vec2 scale = vec2(screenRatio, texRatio1) / rate;
            vec2 texCoord1 = textureCoordinate1;
            texCoord1 = (texCoord1 - vec2(0.5, 0.5)) * scale + vec2(0.5, 0.5);
             
            // inputImageTexture2
            float texRatio2 = iTextureWidth2 / iTextureHeight2;
            rate = max(screenRatio, texRatio2);
            scale = vec2(screenRatio, texRatio2) / rate;
            vec2 texCoord2 = textureCoordinate2;
            texCoord2 = (texCoord2 - vec2(0.5, 0.5)) * scale + vec2(0.5, 0.5); 
            
            vec4 color1 = texture2D(inputImageTexture1, texCoord1);
            vec4 color2 = texture2D(inputImageTexture2, texCoord2);
            
            gl_FragColor = mix(color1, color2, iTime);
        }
    """.trimIndent()

    /**
     * At iTime 0 only the cropped first slide is drawn. Above 0, the output splits at uv.y = 1 -
     * iTime. Above the split, the second slide is shifted in texture y by (1 - iTime) times its
     * visible y span. Below it, the first slide is shifted by -iTime times its own span. minY1 and
     * maxY1 must be read before scale is overwritten for the second slide. Example with a full
     * span of 1 at iTime 0.25: rows with uv.y above 0.75 show the second slide shifted by +0.75,
     * and the rest show the first slide shifted by -0.25.
     */
    private val filmRollShader = """
        precision highp float;
        uniform float iTime;
        uniform float iWidth;
        uniform float iHeight;
        uniform float iTextureWidth1;
        uniform float iTextureHeight1;
        uniform float iTextureWidth2;
        uniform float iTextureHeight2;

        varying vec2 textureCoordinate1;
        varying vec2 textureCoordinate2;

        uniform sampler2D inputImageTexture1;
        uniform sampler2D inputImageTexture2;

        void main() {
            vec2 uv = gl_FragCoord.xy / vec2(iWidth, iHeight);

            // fill aspect ratio
            float screenRatio = iWidth / iHeight;
            
            // inputImageTexture1
            float texRatio1 = iTextureWidth1 / iTextureHeight1;
            float rate = max(screenRatio, texRatio1);
            vec2 scale = vec2(screenRatio, texRatio1) / rate;
            vec2 texCoord1 = textureCoordinate1;
            texCoord1 = (texCoord1 - vec2(0.5, 0.5)) * scale + vec2(0.5, 0.5);
           
            gl_FragColor = texture2D(inputImageTexture1, texCoord1);
            
            if (iTime > 0.0) {
                // get y range
                float minY1 = -0.5 * scale.y + 0.5; // (0.0 - 0.5)
                float maxY1 = 0.5 * scale.y + 0.5;  // (1.0 - 0.5)
            
                // inputImageTexture2
                float texRatio2 = iTextureWidth2 / iTextureHeight2;
                rate = max(screenRatio, texRatio2);
                scale = vec2(screenRatio, texRatio2) / rate;
                vec2 texCoord2 = textureCoordinate2;
                texCoord2 = (texCoord2 - vec2(0.5, 0.5)) * scale + vec2(0.5, 0.5);
                float minY2 = -0.5 * scale.y + 0.5; // (0.0 - 0.5)
                float maxY2 = 0.5 * scale.y + 0.5;  // (1.0 - 0.5) 
                
                // transition
                if ((1.0 - uv.y) < iTime) {
                    texCoord2.y += (1.0 - iTime) * (maxY2 - minY2);
                    gl_FragColor = texture2D(inputImageTexture2, texCoord2);
                } else {
                    texCoord1.y -= iTime * (maxY1 - minY1);
                    gl_FragColor = texture2D(inputImageTexture1, texCoord1); 
                }
            }
        }
    """.trimIndent()

    /**
     * disp = 0.1 * (0.5 - |0.5 - iTime|) is 0 at iTime 0 and 1, 0.025 at iTime 0.25, and peaks at
     * 0.05 at iTime 0.5, so the blur is strongest mid-transition. Each slide is averaged over a
     * 6x6 grid of 36 samples whose x and y offsets step in sixths from -0.5 to 0.333, scaled by
     * disp. The two blurred slides are then mixed by iTime. That is 72 texture reads per pixel, a
     * fixed cost for this effect.
     */
    private val blurShader = """
        precision highp float;
        uniform float iTime;
        uniform float iWidth;
        uniform float iHeight;
        uniform float iTextureWidth1;
        uniform float iTextureHeight1;
        uniform float iTextureWidth2;
        uniform float iTextureHeight2;

        varying vec2 textureCoordinate1;
        varying vec2 textureCoordinate2;

        uniform sampler2D inputImageTexture1;
        uniform sampler2D inputImageTexture2;

        void main() {
            vec2 uv = gl_FragCoord.xy / vec2(iWidth, iHeight);
           
            // fill aspect ratio
            float screenRatio = iWidth / iHeight;
            
            // inputImageTexture1
            float texRatio1 = iTextureWidth1 / iTextureHeight1;
            float rate = max(screenRatio, texRatio1);
            vec2 scale = vec2(screenRatio, texRatio1) / rate;
            vec2 texCoord1 = textureCoordinate1;
            texCoord1 = (texCoord1 - vec2(0.5, 0.5)) * scale + vec2(0.5, 0.5);
             
            // inputImageTexture2
            float texRatio2 = iTextureWidth2 / iTextureHeight2;
            rate = max(screenRatio, texRatio2);
            scale = vec2(screenRatio, texRatio2) / rate;
            vec2 texCoord2 = textureCoordinate2;
            texCoord2 = (texCoord2 - vec2(0.5, 0.5)) * scale + vec2(0.5, 0.5); 
            
            // transition
            // taken from https://gl-transitions.com/editor/LinearBlur
            float intensity = 0.1;
            int passes = 6;
            vec4 c1 = vec4(0.0);
            vec4 c2 = vec4(0.0);

            float disp = intensity*(0.5-distance(0.5, iTime));
            for (int xi=0; xi<passes; xi++)
            {
                float x = float(xi) / float(passes) - 0.5;
                for (int yi=0; yi<passes; yi++)
                {
                    float y = float(yi) / float(passes) - 0.5;
                    vec2 v = vec2(x,y);
                    float d = disp;
                    c1 += texture2D(inputImageTexture1, texCoord1 + d*v);
                    c2 += texture2D(inputImageTexture2, texCoord2 + d*v);
                }
            }
            c1 /= float(passes*passes);
            c2 /= float(passes*passes);
            
            gl_FragColor = mix(c1, c2, iTime);
        }
    """.trimIndent()

    /**
     * Single-input form of the same fill crop. Only the first slide is sampled and the output does
     * not depend on iTime, so the picture changes only when TransitionFilter binds a new pair.
     */
    private val noneShader = """
        precision highp float;
        uniform float iTime;
        uniform float iWidth;
        uniform float iHeight;
        uniform float iTextureWidth1;
        uniform float iTextureHeight1;

        varying vec2 textureCoordinate1;

        uniform sampler2D inputImageTexture1;

        void main() {
            // fill aspect ratio
            float screenRatio = iWidth / iHeight;
            
            // inputImageTexture1
            float texRatio1 = iTextureWidth1 / iTextureHeight1;
            float rate = max(screenRatio, texRatio1);
            vec2 scale = vec2(screenRatio, texRatio1) / rate;
            vec2 texCoord1 = textureCoordinate1;
            texCoord1 = (texCoord1 - vec2(0.5, 0.5)) * scale + vec2(0.5, 0.5);
             
            gl_FragColor = texture2D(inputImageTexture1, texCoord1);
        }
    """.trimIndent()

    /**
     * step(1.0 - uv.x, iTime) is 1 where uv.x >= 1 - iTime. The second slide therefore covers a
     * hard-edged band growing from the uv.x = 1 edge: at iTime 0.25 the last quarter of the width
     * shows it, and at iTime 1 the whole width does. Neither slide moves; only the boundary does.
     */
    private val slideShader = """
        precision highp float;
        uniform float iTime;
        uniform float iWidth;
        uniform float iHeight;
        uniform float iTextureWidth1;
        uniform float iTextureHeight1;
        uniform float iTextureWidth2;
        uniform float iTextureHeight2;

        varying vec2 textureCoordinate1;
        varying vec2 textureCoordinate2;

        uniform sampler2D inputImageTexture1;
        uniform sampler2D inputImageTexture2;

        void main() {
            vec2 uv = gl_FragCoord.xy / vec2(iWidth, iHeight);
           
            // fill aspect ratio
            float screenRatio = iWidth / iHeight;
            
            // inputImageTexture1
            float texRatio1 = iTextureWidth1 / iTextureHeight1;
            float rate = max(screenRatio, texRatio1);
            vec2 scale = vec2(screenRatio, texRatio1) / rate;
            vec2 texCoord1 = textureCoordinate1;
            texCoord1 = (texCoord1 - vec2(0.5, 0.5)) * scale + vec2(0.5, 0.5);
             
            // inputImageTexture2
            float texRatio2 = iTextureWidth2 / iTextureHeight2;
            rate = max(screenRatio, texRatio2);
            scale = vec2(screenRatio, texRatio2) / rate;
            vec2 texCoord2 = textureCoordinate2;
            texCoord2 = (texCoord2 - vec2(0.5, 0.5)) * scale + vec2(0.5, 0.5); 
            
            vec4 color1 = texture2D(inputImageTexture1, texCoord1);
            vec4 color2 = texture2D(inputImageTexture2, texCoord2);
            
            // transition
            // taken from https://gl-transitions.com/editor/wipeLeft
            gl_FragColor = mix(color1, color2, step(1.0 - uv.x, iTime));
        }
    """.trimIndent()

    /**
     * direction (1, -1) is normalized and then divided by |x| + |y|, giving v = (0.5, -0.5), and
     * center (0.5, 0.5) gives d = 0. With p = 0.5 * (uv.x - uv.y), which ranges from -0.5 to 0.5,
     * m = 1 - smoothstep(-0.5, 0, p - (-0.5 + 1.5 * iTime)). A soft diagonal edge 0.5 wide in p
     * then sweeps from the uv (0, 1) corner toward (1, 0). The leading factor forces m to 0 when
     * iTime <= 0. Example at iTime 0.5: the threshold is 0.25, so pixels with p <= -0.25 show only
     * the second slide.
     */
    private val wipeShader = """
        precision highp float;
        uniform float iTime;
        uniform float iWidth;
        uniform float iHeight;
        uniform float iTextureWidth1;
        uniform float iTextureHeight1;
        uniform float iTextureWidth2;
        uniform float iTextureHeight2;

        varying vec2 textureCoordinate1;
        varying vec2 textureCoordinate2;

        uniform sampler2D inputImageTexture1;
        uniform sampler2D inputImageTexture2;

        void main() {
            vec2 uv = gl_FragCoord.xy / vec2(iWidth, iHeight);
           
            // fill aspect ratio
            float screenRatio = iWidth / iHeight;
            
            // inputImageTexture1
            float texRatio1 = iTextureWidth1 / iTextureHeight1;
            float rate = max(screenRatio, texRatio1);
            vec2 scale = vec2(screenRatio, texRatio1) / rate;
            vec2 texCoord1 = textureCoordinate1;
            texCoord1 = (texCoord1 - vec2(0.5, 0.5)) * scale + vec2(0.5, 0.5);
             
            // inputImageTexture2
            float texRatio2 = iTextureWidth2 / iTextureHeight2;
            rate = max(screenRatio, texRatio2);
            scale = vec2(screenRatio, texRatio2) / rate;
            vec2 texCoord2 = textureCoordinate2;
            texCoord2 = (texCoord2 - vec2(0.5, 0.5)) * scale + vec2(0.5, 0.5); 
            
            vec4 color1 = texture2D(inputImageTexture1, texCoord1);
            vec4 color2 = texture2D(inputImageTexture2, texCoord2);
            
            // transition
            // taken from https://gl-transitions.com/editor/directionalwipe
            vec2 direction = vec2(1.0, -1.0);
            float smoothness = 0.5;
            vec2 center = vec2(0.5, 0.5);
            vec2 v = normalize(direction);
            v /= abs(v.x) + abs(v.y);
            float d = v.x * center.x + v.y * center.y;
            float m = (1.0 - step(iTime, 0.0)) * 
                (1.0 - smoothstep(-smoothness, 0.0, v.x * uv.x + v.y * uv.y - 
                (d - 0.5 + iTime * (1.0 + smoothness))));
            gl_FragColor = mix(color1, color2, m);
        }
    """.trimIndent()
}
