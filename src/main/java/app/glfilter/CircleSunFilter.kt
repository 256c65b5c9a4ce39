/*
 * Draws a glowing sun and lens-flare circles from pixel position, output size and time alone; the
 * input texture is never sampled, so the output does not depend on the input image. iTime comes
 * from AnimatedShaderFilter and iWidth and iHeight from UniformShaderFilter, so the caller sets
 * nothing. Coordinates are centred on the output, and x is scaled by width over height so circles
 * stay round. The sun position mm follows a looping path, x = sin(2t/3)/2 and y = cos(t/2)/4, so
 * at t = 0 it sits at (0, 0.25).
 */
package app.glfilter

/**
 * Ten circle sets are summed. Each set is seeded only by its loop index, so its size (1.41 up to
 * about 4.65) and its shift factor (-0.3 up to 2.7) stay fixed, and the sets slide along the sun's
 * path at different rates. A sun glow is added next, and everything is dimmed by exp(1 - distance
 * to sun)/5. For example, the sun term alone at distance 0.25 is 0.1/sqrt(1)*4 = 0.4; times (0.8,
 * 0.84, 1.2) that gives (0.32, 0.336, 0.48), which is then scaled by exp(0.75)/5, about 0.42. The
 * final colour, alpha included, is multiplied by its own length, so brightness grows roughly
 * quadratically.
 */
class CircleSunFilter : AnimatedShaderFilter(
    vertexShader,
    """
    precision highp float;

    uniform float iTime;
    uniform float iWidth;
    uniform float iHeight;

    float rnd(vec2 p)
    {
        float f = fract(sin(dot(p, vec2(12.1234, 72.8392) )*45123.2));
        return f;   
    }
    
    float rnd(float w)
    {
        float f = fract(sin(w)*1000.);
        return f;   
    }
    
    float regShape(vec2 p, int N)
    {
     float f;
        
        
    float a=atan(p.x,p.y)+.2;
    float b=6.28319/float(N);
    f=smoothstep(.5,.51, cos(floor(.5+a/b)*b-a)*length(p.xy));
        
        
        return f;
    }
    vec3 circle(vec2 p, float size, float decay, vec3 color,vec3 color2, float dist, vec2 mouse)
    {
        //l is used for making rings.I get the length and pass it through a sinwave
        //but I also use a pow function. pow function + sin function , from 0 and up, = a pulse, at least
        //if you return the max of that and 0.0.
        
        float l = length(p + mouse*(dist*4.))+size/2.;
        
        //l2 is used in the rings as well...somehow...
        float l2 = length(p + mouse*(dist*4.))+size/3.;
        
        ///these are circles, big, rings, and  tiny respectively
        float c = max(00.01-pow(length(p + mouse*dist), size*1.4), 0.0)*50.;
        float c1 = max(0.001-pow(l-0.3, 1./40.)+sin(l*30.), 0.0)*3.;
        float c2 =  max(0.04/pow(length(p-mouse*dist/2. + 0.09)*1., 1.), 0.0)/20.;
        float s = max(00.01-pow(regShape(p*5. + mouse*dist*5. + 0.9, 6) , 1.), 0.0)*5.;
        
        color = 0.5+0.5*sin(color);
        color = cos(vec3(0.44, .24, .2)*8. + dist*4.)*0.5+.5;
        vec3 f = c*color ;
        f += c1*color;
        
        f += c2*color;  
        f +=  s*color;
        return f-0.01;
    }
    
    float sun(vec2 p, vec2 mouse)
    {
     float f;
        
        vec2 sunp = p+mouse;
        float sun = 1.0-length(sunp)*8.;
        return f;
    }
    
    void main()
    {
        vec2 iResolution = vec2(iWidth, iHeight);
        vec2 uv = gl_FragCoord.xy / iResolution.xy-0.5;
        //uv=uv*2.-1.0;
        uv.x*=iResolution.x/iResolution.y;
        
        vec2 mm = vec2(-0.5);
        mm.x *= iResolution.x/iResolution.y;
        mm = vec2(sin(iTime * 4.0 /6.)/1., cos(iTime * 4.0 /8.)/2. )/2.;   
        vec3 circColor = vec3(0.9, 0.2, 0.1);
        vec3 circColor2 = vec3(0.3, 0.1, 0.9);
        
        //now to make the sky not black
        vec3 color = vec3(0.0);
        
        //this calls the function which adds three circle types every time through the loop based on parameters I
        //got by trying things out. rnd i*2000. and rnd i*20 are just to help randomize things more
        for(float i=0.;i<10.;i++){
            color += circle(uv, pow(rnd(i*2000.)*1.8, 2.)+1.41, 0.0, circColor+i , circColor2+i, rnd(i*20.)*3.+0.2-.5, mm);
        }
        //get angle and length of the sun (uv - mouse)
            float a = atan(uv.y-mm.y, uv.x-mm.x);
            float l = max(1.0-length(uv-mm)-0.84, 0.0);
        
        float bright = 0.1;//+0.1/abs(sin(iTime * 4.0 /3.))/3.;//add brightness based on how the sun moves so that it is brightest
        //when it is lined up with the center
        
        //add the sun with the frill things
        //color += max(0.1/pow(length(uv-mm)*5., 5.), 0.0)*abs(sin(a*5.+cos(a*9.)))/20.;
        //color += max(0.1/pow(length(uv-mm)*10., 1./20.), .0)+abs(sin(a*3.+cos(a*9.)))/8.*(abs(sin(a*9.)))/1.;
        //add another sun in the middle (to make it brighter)  with the20color I want, and bright as the numerator.
        color += (max(bright/pow(length(uv-mm)*4., 1./2.), 0.0)*4.)*vec3(0.2, 0.21, 0.3)*4.;
           // * (0.5+.5*sin(vec3(0.4, 0.2, 0.1) + vec3(a*2., 00., a*3.)+1.3));
            
        //multiply by the exponetial e^x ? of 1.0-length which kind of masks the brightness more so that
        //there is a sharper roll of of the light decay from the sun. 
        color*= exp(1.0-length(uv-mm))/5.;
        float strength = length(color);
        gl_FragColor = vec4(color,1.0) * strength;
    }
""")
