/*
 * Draws falling snow as stacked layers of sparse circle grids, computed from position, size and
 * time only. The setters write shader uniforms whose locations onInit looks up; onInit also
 * applies the constructor values. A setter called before onInit passes location 0 instead of the
 * uniform's location. Each layer i uses p = 0.5 + 0.4*(i+1)/u_layers, so with 8 layers p runs from
 * 0.55 to 0.9. Later layers therefore get wider spacing, relatively larger flakes and a faster
 * fall.
 */
package app.glfilter

import android.graphics.Color
import android.opengl.GLES20
import ui.color.colorOf

/**
 * Only grid cells whose hash is at most 0.06 get a flake, so most cells stay empty, and flake size
 * varies by row. Each layer adds u_alpha times its circle value to amnt, and that sum can pass 1
 * where flakes from different layers overlap. Both the RGB colour and the alpha channel are scaled
 * by amnt. Each layer's speed factor is u_speed*(i+5)*0.2: with 0.07, layer 0 gets 0.07 and layer
 * 7 gets 0.168.
 */
class SnowFilter(
    private val initAlpha: Float = 0.7f, // snow opacity
    private val initSpeed: Float = 0.07f, // snow speed
    private val initColor: Int = Color.WHITE,
    private val initNumberOfLayers: Float = 8f
) : AnimatedShaderFilter(
    vertexShader = vertexShader, fragmentShader = """
    precision highp float;

    #define cc vec2(0.5,0.5)
    #define smoothness 1.0

    uniform float iTime;
    uniform float iWidth;
    uniform float iHeight;
    
    uniform float u_layers;
    uniform float u_speed;
    uniform float u_alpha;
    uniform float u_snow_color[3];

    float smoothCircle(vec2 position,float relativeSize){
        float d = distance(cc,position)*2./relativeSize;
        if (d > 1.0){
            return 0.0;
        }
        else{
            return clamp(smoothness/d-smoothness,-1.0,1.0);
        }
    }
    
    // fake random stolen from https://gist.example/noise-functions
    float randF(float n){
        return fract(sin(n) * 43758.5453123);
    }
    
    // used to determine whether to draw a flake in the grid
    // the magic number is just me mashing the keyboard
    bool rand2d(float i, float j, float probability){
        return  (randF(i + j*7.8124861) > probability);
    }
    
    
    // create the grid of circles, with a bunch missing, and fanaggle the sizes a bit
    float circleGrid(vec2 position, float spacing, float dotSize){
        
        // idx => which dot we are showing in the grid.
        
        // check x and y index to see if we should draw it or not.
        float idx = floor(1./spacing * position.x);
        float yIdx = floor(1./spacing * position.y);
    
        // much higher than .06 causes the grid to be obvious
        if (rand2d(idx,yIdx,0.06)){
            return 0.0;
        }
        
        // modify the size of the flake a bit
        float relativeSize = (0.5 + 0.5*randF(yIdx))*dotSize / spacing;
        
        return smoothCircle(vec2(
            fract(1./spacing*position.x),
            fract(1./spacing*position.y + yIdx)
        ),relativeSize);
    }

    void main()
    {
        vec2 iResolution = vec2(iWidth, iHeight);
        vec2 uv = gl_FragCoord.xy / iResolution.xy;
        vec2 uvsq = vec2(uv.x* iResolution.x/iResolution.y,uv.y);
        float amnt = 0.0;
        
        float rotX = 0.0;
        float rotY = 0.0;
        
        for (float i = 0.0; i < u_layers; i ++){
            float p = 0.5 + ((i+1.) / u_layers)*0.4;
            // small flakes in bg drawn first with lower speed
            
            // the only reason we add "i" is so it tweaks the noise called on this position later.
            vec2 fallPosition = vec2(
                uvsq.x + i + p*sin(iTime/2.+i)/4.* (u_speed * (i + 5.0) * 0.2),
                i * 3.0 + uvsq.y + iTime*p/1.*(u_speed * (i + 5.0) * 0.2)
            );
            amnt = amnt + u_alpha * circleGrid(fallPosition, 0.06* p, 0.04* p*p); 
        }
        
        gl_FragColor = vec4(u_snow_color[0], u_snow_color[1], u_snow_color[2], 1.0) * amnt;
    }
""") {

    // These stay 0 until onInit fills them in.
    private var layersLocation: Int = 0
    private var speedLocation: Int = 0
    private var snowColorLocation: Int = 0
    private var alphaLocation: Int = 0

    // The initial values are applied only after all four lookups, because each setter reads its
    // location field.
    override fun onInit() {
        super.onInit()
        layersLocation = GLES20.glGetUniformLocation(program, "u_layers")
        speedLocation = GLES20.glGetUniformLocation(program, "u_speed")
        alphaLocation = GLES20.glGetUniformLocation(program, "u_alpha")
        snowColorLocation = GLES20.glGetUniformLocation(program, "u_snow_color")
        setAlpha(initAlpha)
        setSpeed(initSpeed)
        setSnowColor(initColor)
        setNumLayers(initNumberOfLayers)
    }

    fun setAlpha(alpha: Float) {
        setFloat(alphaLocation, alpha)
    }

    // The shader reads indices 0 to 2 and fixes alpha at 1 before scaling, so transparency comes
    // only from setAlpha.
    fun setSnowColor(color: Int) {
        setFloatArray(snowColorLocation, color.colorOf().toFloatRgb())
    }

    // The value is a Float because the shader loops while a float counter i < u_layers. A value of
    // 8.5 draws 9 layers (i = 0 to 8), and 8.5 also becomes the divisor in p.
    fun setNumLayers(numLayers: Float) {
        setFloat(layersLocation, numLayers)
    }

    // Scales both the sideways sway and the fall rate of every layer; a value of 0 leaves the
    // flakes still.
    fun setSpeed(speed: Float) {
        setFloat(speedLocation, speed)
    }
}
