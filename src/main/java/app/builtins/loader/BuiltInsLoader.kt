/*
 * Loads serialized built-in declarations from classpath resources and connects them to a
 * deserialization setup. The override a passes the package names in k_2.C and resourceLoader to
 * createPackageFragments. That method builds one fragment per package name from the resource
 * stream for that name. It then builds a provider over the fragments, a holder for classes that
 * cannot be found, and a components object that uses both. Only after that does it give the
 * components to each fragment. The fragments must exist before the provider and the components,
 * which refer to them, so initialization has to come last.
 */
package app.builtins.loader

import extension.AdditionalClassPartsProvider
import extension.ClassDescriptorFactory
import extension.PlatformDependentDeclarationFilter
import lookup.LookupTracker
import sam.SamConversionResolver
import java.io.InputStream
import kotlin.reflect.jvm.internal.impl.builtins.a_2
import kotlin.reflect.jvm.internal.impl.builtins.k_2
import kotlin.reflect.jvm.internal.impl.descriptors.g0_2
import kotlin.reflect.jvm.internal.impl.descriptors.j0_2
import kotlin.reflect.jvm.internal.impl.descriptors.l0_2
import kotlin.reflect.jvm.internal.impl.descriptors.m0_2
import kotlin.reflect.jvm.internal.impl.name.c_2
import kotlin.reflect.jvm.internal.impl.serialization.deserialization.j_2
import kotlin.reflect.jvm.internal.impl.serialization.deserialization.l_2
import kotlin.reflect.jvm.internal.impl.serialization.deserialization.q_2
import kotlin.reflect.jvm.internal.impl.serialization.deserialization.r_2
import kotlin.reflect.jvm.internal.impl.storage.n

class BuiltInsLoader : a_2 {

    /**
     * Default stream source for a; createPackageFragments accepts any path-to-stream function, so
     * a caller can supply another source.
     */
    private val resourceLoader = ResourceLoader()

    override fun a(
        storageManager: n,
        builtInsModule: g0_2,
        classDescriptorFactories: Iterable<ClassDescriptorFactory>,
        platformDependentDeclarationFilter: PlatformDependentDeclarationFilter,
        additionalClassPartsProvider: AdditionalClassPartsProvider,
        isAdditionalBuiltInsFeatureSupported: Boolean
    ): l0_2 {
        return createPackageFragments(
            storageManager,
            builtInsModule,
            k_2.C,
            classDescriptorFactories,
            platformDependentDeclarationFilter,
            additionalClassPartsProvider,
            isAdditionalBuiltInsFeatureSupported,
            resourceLoader::loadResource
        )
    }

    fun createPackageFragments(
        storageManager: n,
        module: g0_2,
        packageFqNames: Set<c_2>,
        classDescriptorFactories: Iterable<ClassDescriptorFactory>,
        platformDependentDeclarationFilter: PlatformDependentDeclarationFilter,
        additionalClassPartsProvider: AdditionalClassPartsProvider,
        isAdditionalBuiltInsFeatureSupported: Boolean,
        loadResource: (path: String) -> InputStream?
    ): l0_2 {
        // The fragments follow the iteration order of the input set. If any one resource is
        // missing, checkNotNull throws IllegalStateException and the call builds no provider at
        // all.
        val packageFragments = packageFqNames
            .map { fqName ->
                val path = BuiltInsSerializerProtocol.resourcePath(fqName)
                val stream = checkNotNull(loadResource(path)) {
                    "Resource not found in classpath: $path"
                }
                BuiltInsPackageFragment.create(
                    fqName,
                    storageManager,
                    module,
                    stream,
                    isAdditionalBuiltInsFeatureSupported
                )
            }

        // The same provider instance is wrapped and also passed directly into the components
        // below, so lookups made through the components reach these fragments.
        val packageFragmentProvider = m0_2(packageFragments)

        // This one instance is shared by the d_2 built below and by the components themselves.
        val notFoundClasses = j0_2(storageManager, module)

        val components = kotlin.reflect.jvm.internal.impl.serialization.deserialization.k_2(
            storageManager,
            module,
            l_2.a_2,
            kotlin.reflect.jvm.internal.impl.serialization.deserialization.n(packageFragmentProvider),
            kotlin.reflect.jvm.internal.impl.serialization.deserialization.d_2(
                module,
                notFoundClasses,
                BuiltInsSerializerProtocol
            ),
            packageFragmentProvider,
            kotlin.reflect.jvm.internal.impl.serialization.deserialization.u_2.a_2,
            q_2.a,
            LookupTracker.DoNothing,
            r_2.a_2,
            classDescriptorFactories,
            notFoundClasses,
            j_2.a.a(),
            additionalClassPartsProvider,
            platformDependentDeclarationFilter,
            BuiltInsSerializerProtocol.extensionRegistry(),
            samConversionResolver = SamConversionResolver(storageManager, emptyList())
        )

        // This step runs last because the components depend on a provider made from these same
        // fragments, so a fragment cannot receive them when it is created.
        packageFragments.forEach { fragment ->
            fragment.initialize(components)
        }

        // Callers get the provider typed as l0_2; the fragments are reachable only through it.
        return packageFragmentProvider
    }
}
