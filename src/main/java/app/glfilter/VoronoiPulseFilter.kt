/*
 * Draws drifting, spinning flower shapes, one per cell of an animated Voronoi pattern, from pixel
 * position, size and time only. The view is centred, divided by the output width and shifted by
 * iTime*(0.04, 0.05). It is then divided by 0.08, so each cell is 0.08 widths across. Each feature
 * point moves as 0.5 + 0.4*sin(0.5t + 2π*hash), which keeps it between 0.1 and 0.9 of its cell.
 * Colour and alpha go into uniforms whose locations onInit reads before it applies the constructor
 * values.
 */
package app.glfilter

import android.graphics.Color
import android.opengl.GLES20
import ui.color.colorOf

/**
 * For each pixel, the first voronoi pass finds the nearest feature point among the 3x3
 * neighbouring cells and returns the vector to it and that cell's id. The id seeds each flower's
 * traits: a radius of 0.1 to 0.2 cell units, 5 to 8 petals (9 only when sin01 is exactly 1), 1 to
 * 3 rings and a spin of up to ±π/2 radians per second. Cells whose hash is below 0.5 also get
 * inverted ring warp. Past 0.8 of the radius the value fades out; at 0.9 of it smoothstep gives
 * 0.5, which halves the value. The value is capped at 1 and scales all four output channels.
 */
class VoronoiPulseFilter(
    private val initColor: Int = Color.WHITE,
    private val initAlpha: Float = 0.7f
) : AnimatedShaderFilter(
    vertexShader = vertexShader,
    fragmentShader = """
    precision highp float;

    uniform float iTime;
    uniform float iWidth;
    uniform float iHeight;

    uniform float u_alpha;
    uniform float u_color[3];

    vec3 bg = vec3(0.0, 0.0, 0.0);
    float zoom = 0.08;
    vec2 fallspeed = vec2(0.04,0.05);

    float pi = 3.141592653;

    #define ANIMATE

    float animbias = 0.5;
    float animscale = 0.4;

    vec2 hash( vec2 p )
    {
        p = vec2( dot(p,vec2(127.1,311.7)), dot(p,vec2(269.5,183.3)) );
    	return fract(sin(p)*43758.5453);
    }

    vec3 voronoi( in vec2 x, out vec2 cpId )
    {
        vec2 n = floor(x);
        vec2 f = fract(x);

        //----------------------------------
        // first pass: regular voronoi
        //----------------------------------
        vec2 mg, mr;

        float md = 8.0;
        for( int j=-1; j<=1; j++ )
        for( int i=-1; i<=1; i++ )
        {
            vec2 g = vec2(float(i),float(j));
            vec2 o = hash( n + g );
            #ifdef ANIMATE
            o = animbias + animscale*sin( iTime*0.5 + 6.2831*o );
            #endif	
            vec2 r = g + o - f;
            float d = dot(r,r);

            if( d<md )
            {
                md = d;
                mr = r;
                mg = g;
            }
        }

        //----------------------------------
        // second pass: distance to borders
        //----------------------------------
        md = 8.0;
        for( int j=-2; j<=2; j++ )
        for( int i=-2; i<=2; i++ )
        {
            vec2 g = mg + vec2(float(i),float(j));
            vec2 o = hash( n + g );
            #ifdef ANIMATE
            o = animbias + animscale*sin( iTime*0.5 + 6.2831*o );
            #endif	
            vec2 r = g + o - f;


            if( dot(mr-r,mr-r)>0.000001 )
            {
            // distance to line		
            float d = dot( 0.5*(mr+r), normalize(r-mr) );

            md = min( md, d );
            }
        }

        cpId = n+mg;
        return vec3( md, mr );
    }

    float sin01(float theta)
    {
        return sin(theta)*0.5 + 0.5;
    }

    float boxfilter( float x, float min, float max )
    {
        if( x < min || x > max )
            return 0.0;
        else
            return x;
    }

    void main()
    {
        vec2 iResolution = vec2(iWidth, iHeight);
        vec2 p = (gl_FragCoord.xy - iResolution.xy*0.5)/iResolution.xx;
        p += iTime * fallspeed;

        vec2 cpid;
        vec3 c = voronoi( p/zoom, cpid );
        float centerDist = length( c.yz );
        float borderDist = c.x;

        float size = mix( 0.1, 0.20, sin01(cpid.x - cpid.y));

        // get angle to cp
        float angle = atan(c.z, c.y);
        // add some animated rotation
        float angvel = sin(cpid.x*123.0+cpid.y*451.0) * 0.5*pi;
        angle += iTime * angvel;

        float numpeds = floor(mix(5.0, 9.0, sin01(cpid.x + cpid.y)));
        float pedval = sin01(angle * numpeds);

        float pixel_val = pedval;

        // some radial details
        float numrings = floor(mix(1.0, 4.0, sin01(cpid.x*100.0 + cpid.y*42.0)));
        float ringsharp = 2.0;
        float pedval2 = pedval;
        if( hash(cpid).x < 0.5 )
            // determine inward vs. outward warped circles
            pedval2 = 1.0-pedval;
        float warpdist = mix( centerDist*0.8, centerDist, pedval2 );
        float ringval = sin01(warpdist/(size*0.8) * 2.0*pi * numrings - pi*0.5);
        pixel_val += pow(ringval, ringsharp);

        // cutoff
        pixel_val *= (1.0 - smoothstep( size*0.8, size*1.0, centerDist));
        if (pixel_val > 1.0) {
            pixel_val = 1.0;
        }

        gl_FragColor = vec4(u_color[0], u_color[1], u_color[2], 1.0) * pixel_val * u_alpha;
    }
""") {


    // Zero until onInit reads the real locations.
    private var alphaLocation: Int = 0
    private var colorLocation: Int = 0

    // The setters read these fields, so the initial values are applied only after both lookups.
    override fun onInit() {
        super.onInit()
        alphaLocation = GLES20.glGetUniformLocation(program, "u_alpha")
        colorLocation = GLES20.glGetUniformLocation(program, "u_color")
        setAlpha(initAlpha)
        setColor(initColor)
    }

    // Multiplies all four channels, so 0.5 halves every channel of each pixel, alpha included.
    fun setAlpha(alpha: Float) {
        setFloat(alphaLocation, alpha)
    }

    // Only RGB reaches u_color (float[3], matching setFloatArray). Transparency comes from
    // setAlpha alone.
    fun setColor(color: Int) {
        setFloatArray(colorLocation, color.colorOf().toFloatRgb())
    }
}
