package rentato

import cm.f_2
import em.d0_2
import kotlin.reflect.jvm.internal.impl.descriptors.e_2
import kotlin.reflect.jvm.internal.impl.load.java.components.g_2

class JavaClassDescriptorResolver(
    private val packageFragmentProvider: f_2,
    private val javaResolverCache: g_2
) {

    fun getPackageFragmentProvider() = packageFragmentProvider

    fun resolveClass(javaClass: em.g_2): e_2? {
        val fqName = javaClass.f()
        // if the given java class is a .java file
        if (fqName != null && javaClass.M() == d0_2.SOURCE) {
            return javaResolverCache.a(fqName)
        }

        // A nested class resolves its outer class first, recursing outward, then looks up its own
        // name there. A result that is not e_2 gives null.
        val outerClass = javaClass.p()
        if (outerClass != null) {
            return resolveClass(outerClass)
                ?.R()
                ?.e(
                    name = javaClass.getName(),
                    location = bm.d_2.FROM_JAVA_LOADER
                ) as? e_2
        }

        // otherwise look for the class in the package fragment of its parent package
        return fqName
            ?.let {
                // A null fqName gives null. Otherwise only the first fragment returned is
                // searched.
                packageFragmentProvider.a(it.e())
                    .firstOrNull()
                    ?.M0(javaClass)
            }
    }
}
