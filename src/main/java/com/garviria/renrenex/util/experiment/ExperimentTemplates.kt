/*
 * Holds a fixed table of snowfall-effect settings keyed by template id, and turns those settings
 * into fragment shaders and replacement thumbnail URLs, all gated on one experiment flag.
 * isEnabled is read from the experiment on first access and then cached, and every lookup method
 * checks it. When it is false they return null, false or the caller's original URL.
 * createEffectModel goes through findTemplate, then picks one of two GLSL programs by effectId and
 * builds the uniform list that program declares. resolveTemplateUrl maps an app:/template id to
 * the table's image URL, while resolveUrlOverride matches whole URL prefixes against a separate
 * map.
 */
package com.garviria.renrenex.util.experiment

import android.net.Uri
import android.graphics.Color
import ui.color.ArgbColor
import com.garviria.renrenex.common.model.ExperimentShader
import com.garviria.renrenex.common.model.ShaderUniform
import com.garviria.util.ServiceLocator
import experiment.Experiment
import app.util.tryOrNull

/**
 * Snowflake template experiment: overridden template data, shader effects and thumbnail URLs.
 */
object ExperimentTemplates {

    /**
     * Two template keys exposed as a public list; their numeric parts also appear among the keys
     * of templates and urlOverrides.
     */
    val experimentTemplateKeys: List<String> = listOf("T_F4698_snow_22_global", "T_F2226_snow_22_global")

    // Read once from the "exp_snowflake" experiment.
    val isEnabled: Boolean by lazy {
        // Kotlin's lazy runs this block once, on first access, so a later change in the
        // experiment's variant is not seen for the rest of the process.
        ServiceLocator.get(Experiment::class.java, "exp_snowflake").isVariantB
    }

    /**
     * Keyed by the bare numeric id string that findTemplate and resolveTemplateUrl look up.
     * Entries with effectId 0 pass all six arguments. Entries with effectId 1 pass only four, so
     * speed and numberOfLayers fall back to 0.08 and 8, which createEffectModel never sends for
     * that effect. A color of -1 is the int value of Color.WHITE.
     */
    private val templates: Map<String, ExperimentTemplateOverriddenData> = mapOf(
        "4698" to ExperimentTemplateOverriddenData("http://cdn.example/temp_webp/4698.webp", 0, 0.7f, -1, 0.03366667f, 1.5f),
        "4851" to ExperimentTemplateOverriddenData("http://cdn.example/temp_webp/4851.webp", 0, 0.56f, Color.parseColor("#FFFFF8BF"), 0.05033332f, 7.5f),
        "2133" to ExperimentTemplateOverriddenData("http://cdn.example/temp_webp/2133.webp", 0, 0.74f, -1, 0.13366663f, 2.3999999f),
        "289" to ExperimentTemplateOverriddenData("http://cdn.example/temp_webp/289.webp", 0, 0.44f, -1, 0.03366667f, 9.75f),
        "2053" to ExperimentTemplateOverriddenData("http://cdn.example/temp_webp/2053.webp", 0, 0.66f, -1, 0.03366667f, 3.8999999f),
        "2226" to ExperimentTemplateOverriddenData("http://cdn.example/temp_webp/2226.webp", 0, 0.7f, Color.parseColor("#FFFFF3F3"), 0.03366667f, 5.85f),
        "5739" to ExperimentTemplateOverriddenData("http://cdn.example/temp_webp/5739.webp", 0, 0.36f, -1, 0.05033332f, 13.8f),
        "5477" to ExperimentTemplateOverriddenData("http://cdn.example/temp_webp/5477.webp", 0, 0.21f, -1, 0.05033332f, 10.950001f),
        "5191" to ExperimentTemplateOverriddenData("http://cdn.example/temp_webp/5191.webp", 0, 0.37f, -1, 0.08366668f, 4.35f),
        "316" to ExperimentTemplateOverriddenData("http://cdn.example/temp_webp/316.webp", 0, 0.45f, Color.parseColor("#FFFFD7C7"), 0.05033332f, 7.5f),
        "4017" to ExperimentTemplateOverriddenData("http://cdn.example/temp_webp/4017.webp", 0, 0.33f, Color.parseColor("#FFD2F4FF"), 0.08366668f, 4.9500003f),
        "2217" to ExperimentTemplateOverriddenData("http://cdn.example/temp_webp/2217.webp", 0, 0.6f, -1, 0.05033332f, 4.05f),
        "5221" to ExperimentTemplateOverriddenData("http://cdn.example/temp_webp/5221.webp", 0, 0.39f, -1, 0.01700002f, 7.3500004f),
        "307" to ExperimentTemplateOverriddenData("http://cdn.example/temp_webp/307.webp", 0, 0.39f, -1, 0.10033333f, 8.849999f),
        "5144" to ExperimentTemplateOverriddenData("http://cdn.example/temp_webp/5144.webp", 1, 0.4f, -1),
        "304" to ExperimentTemplateOverriddenData("http://cdn.example/temp_webp/304.webp", 1, 0.31f, -1),
        "5145" to ExperimentTemplateOverriddenData("http://cdn.example/temp_webp/5145.webp", 1, 0.34f, -1),
        "8591" to ExperimentTemplateOverriddenData("http://cdn.example/temp_webp/8591.webp", 1, 0.62f, -1),
        "5515" to ExperimentTemplateOverriddenData("http://cdn.example/temp_webp/5515.webp", 1, 0.51f, -1),
        "9333" to ExperimentTemplateOverriddenData("http://cdn.example/temp_webp/9333.webp", 0, 0.78f, -1, 0.08366668f, 3.8999999f),
        "1735" to ExperimentTemplateOverriddenData("http://cdn.example/temp_webp/1735.webp", 0, 0.91f, -1, 0.08366668f, 3.6f),
        "1893" to ExperimentTemplateOverriddenData("http://cdn.example/temp_webp/1893.webp", 0, 0.73f, -1, 0.08366668f, 3.3f),
        "2197" to ExperimentTemplateOverriddenData("http://cdn.example/temp_webp/2197.webp", 0, 0.92f, -1, 0.05033332f, 2.7f),
        "4464" to ExperimentTemplateOverriddenData("http://cdn.example/temp_webp/4464.webp", 1, 0.86f, -1),
        "5072" to ExperimentTemplateOverriddenData("http://cdn.example/temp_webp/5072.webp", 1, 0.78f, -1),
        "5074" to ExperimentTemplateOverriddenData("http://cdn.example/temp_webp/5074.webp", 0, 0.52f, Color.parseColor("#FFA2DDFF"), 0.08366668f, 3.6f),
        "8021" to ExperimentTemplateOverriddenData("http://cdn.example/temp_webp/8021.webp", 0, 0.86f, Color.parseColor("#FFABCFFF"), 0.10033333f, 1.1999999f),
        "8351" to ExperimentTemplateOverriddenData("http://cdn.example/temp_webp/8351.webp", 0, 0.92f, Color.parseColor("#FFF8EFFF"), 0.06699997f, 4.5f),
        "8589" to ExperimentTemplateOverriddenData("http://cdn.example/temp_webp/8589.webp", 0, 0.69f, -1, 0.08366668f, 3.6f),
        "8757" to ExperimentTemplateOverriddenData("http://cdn.example/temp_webp/8757.webp", 0, 0.7f, -1, 0.08366668f, 5.55f),
        "8920" to ExperimentTemplateOverriddenData("http://cdn.example/temp_webp/8920.webp", 0, 0.76f, -1, 0.06699997f, 2.1f),
        "9156" to ExperimentTemplateOverriddenData("http://cdn.example/temp_webp/9156.webp", 0, 1.0f, -1, 0.13366663f, 3.75f),
    )

    /**
     * This is the key view of templates, so isTemplateExperiment agrees with findTemplate on which
     * ids exist.
     */
    private val templateIds: Set<String> = templates.keys

    /**
     * Keys are full URL prefixes rather than ids, and resolveUrlOverride compares them in this
     * insertion order.
     */
    private val urlOverrides: Map<String, String> = mapOf(
        "app:/template/4698" to "http://cdn.example/temp_webp/SnowflakeTemp_Animated.webp",
        "app:/template/2226" to "http://cdn.example/temp_webp/snowflake2266.webp",
    )

    /**
     * Builds a shader and its uniforms for one template, or returns null when the experiment is
     * off or the id is not in the table. For example, "4698" has effectId 0 and yields the snow
     * shader with u_layers 1.5, u_speed 0.0337, u_alpha 0.7 and a white u_snow_color.
     */
    fun createEffectModel(templateId: String): ExperimentShader? {
        val tmp = findTemplate(templateId) ?: return null
        val uniforms = arrayListOf<ShaderUniform>()
        val colorInt = tmp.color
        val shader: String
        // Only effectId 0 selects the layered snow shader; any other value, not just 1, takes the
        // flake shader in the else branch.
        if (tmp.effectId == 0) {

            // These uniform names must match the declarations in the shader source below, or the
            // values will not reach the program.
            uniforms.add(ShaderUniform.FloatUniform("u_layers", tmp.numberOfLayers))
            uniforms.add(ShaderUniform.FloatUniform("u_speed", tmp.speed))
            uniforms.add(ShaderUniform.FloatUniform("u_alpha", tmp.alpha))
            colorInt.let {
                // Only the red, green and blue channels are passed, so the color's alpha byte is
                // dropped and opacity comes only from u_alpha.
                val argbColor = ArgbColor(it)
                uniforms.add(
                    ShaderUniform.Vec3Uniform(
                        "u_snow_color",
                        argbColor.redFloat,
                        argbColor.greenFloat,
                        argbColor.blueFloat,
                    ),
                )
            }
            // Draws u_layers stacked grids of round flakes, drifting them sideways with a sine
            // term and moving them by iTime scaled by u_speed and the layer index. Roughly 6% of
            // grid cells are skipped at random. Because the loop tests i < u_layers on floats, a
            // value of 1.5 runs i = 0 and i = 1, giving two layers. Layer scale p grows from 0.5
            // toward 0.9, so for 1.5 layers p is 0.767 and then 1.033. Each layer adds u_alpha
            // times its coverage, so overlapping flakes can push the output above 1.
            shader = """
    precision highp float;

    #define cc vec2(0.5,0.5)
    #define smoothness 1.0

    uniform float iTime;
    uniform float iWidth;
    uniform float iHeight;

    uniform float u_layers;
    uniform float u_speed;
    uniform float u_alpha;
    uniform vec3 u_snow_color;

    float smoothCircle(vec2 position,float relativeSize){
        float d = distance(cc,position)*2./relativeSize;
        if (d > 1.0){
            return 0.0;
        }
        else{
            return clamp(smoothness/d-smoothness,-1.0,1.0);
        }
    }

    // fake random stolen from https://snippets.example/random-noise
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

        gl_FragColor = vec4(u_snow_color, 1.0) * amnt;
    }
"""
        } else {

            // This effect reads only alpha and color; the template's speed and numberOfLayers are
            // ignored here.
            uniforms.add(ShaderUniform.FloatUniform("u_alpha", tmp.alpha))
            colorInt.let {
                val argbColor = ArgbColor(it)
                // This uniform is named u_color, unlike u_snow_color in the other program, to
                // match this shader's declaration.
                uniforms.add(
                    ShaderUniform.Vec3Uniform(
                        "u_color",
                        argbColor.redFloat,
                        argbColor.greenFloat,
                        argbColor.blueFloat,
                    ),
                )
            }

            // Scrolls a Voronoi cell grid diagonally by iTime * fallspeed and draws one rotating
            // flake per cell. Each cell's id sets its size between 0.1 and 0.2, its spin rate, 5
            // to 8 petals, and 1 to 3 rings that hash(cpid) warps inward or outward. Outside 0.8
            // to 1.0 of the size, smoothstep fades the flake to zero. pixel_val is capped at 1
            // before being multiplied by the color and u_alpha.
            shader = """
    precision highp float;

    uniform float iTime;
    uniform float iWidth;
    uniform float iHeight;

    uniform float u_alpha;
    uniform vec3 u_color;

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

        gl_FragColor = vec4(u_color, 1.0) * pixel_val * u_alpha;
    }
"""
        }

        // Pairs the selected source with its uniform list. iTime, iWidth and iHeight are declared
        // in both programs but are not added to this list.
        return ExperimentShader(shader, uniforms)
    }

    /**
     * Returns the overriding data for an exact id such as "2133", or null for a null id, an
     * unknown id, or when the experiment is off.
     */
    fun findTemplate(templateId: String?): ExperimentTemplateOverriddenData? {
        // Returning before isEnabled is read means a null id never triggers the lazy experiment
        // lookup.
        templateId ?: return null
        if (!isEnabled) return null

        // The lookup is exact and case-sensitive; a full "app:/template/..." URL will not match
        // here and has to go through resolveTemplateUrl.
        return templates[templateId]
    }

    /**
     * Replaces a template URL's thumbnail with the table's image URL when the last path segment is
     * a known id. In every other case it returns originalAnimatedThumbnailUrl, which may itself be
     * null.
     */
    fun resolveTemplateUrl(url: String, originalAnimatedThumbnailUrl: String?): String? {
        if (!isEnabled) return originalAnimatedThumbnailUrl

        // The prefix test ignores case, and any string starting with "app:/template" qualifies,
        // including longer words such as "app:/templates".
        return if (!url.startsWith("app:/template", ignoreCase = true)) originalAnimatedThumbnailUrl else {
            tryOrNull {
                // For "app:/template/2133", Uri.parse gives the path segments "template" and
                // "2133", so the id looked up is "2133". The id lookup itself is case-sensitive,
                // unlike the prefix check above.
                val uri = Uri.parse(url)
                // last() throws on a URI with no path segments; this runs inside tryOrNull, and a
                // null from the block, or a missing template, falls through the elvis to the
                // original URL.
                templates[uri.pathSegments.last()]
            }?.imgUrl ?: originalAnimatedThumbnailUrl
        }
    }

    /**
     * Returns the overriding URL of the first entry whose key prefixes [url], ignoring case.
     */
    fun resolveUrlOverride(url: String, originalAnimatedThumbnailUrl: String?): String? {
        // Unlike resolveTemplateUrl, this compares whole prefixes and never parses the id, so
        // "app:/template/46981" also starts with the "app:/template/4698" key.
        if (!isEnabled) return originalAnimatedThumbnailUrl

        // mapOf keeps insertion order, so when two keys could both prefix a URL, the one listed
        // first wins.
        for ((templateUrl, overriddenUrl) in urlOverrides) {
            if (url.startsWith(templateUrl, true)) return overriddenUrl
        }
        // Reached when no key prefixes url, returning the caller's value unchanged.
        return originalAnimatedThumbnailUrl
    }

    /**
     * Tells whether an id is both in the table and currently served by the experiment. For any id
     * this gives the same answer as findTemplate(id) != null.
     */
    fun isTemplateExperiment(templateId: String?): Boolean {
        templateId ?: return false
        // isEnabled is evaluated before the set lookup, and a null id has already returned false
        // without reading the experiment.
        return isEnabled && templateIds.contains(templateId)
    }
}
