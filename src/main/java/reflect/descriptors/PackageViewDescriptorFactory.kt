/*
 * Builds a package view descriptor from a module, a fully qualified name and a storage manager.
 * Default passes all three straight into PackageViewDescriptorImpl. factoryKey is the module
 * capability key for a factory of this type.
 */
package reflect.descriptors

import kotlin.reflect.jvm.internal.impl.descriptors.ModuleCapability
import kotlin.reflect.jvm.internal.impl.descriptors.PackageViewDescriptor
import kotlin.reflect.jvm.internal.impl.name.FqName
import kotlin.reflect.jvm.internal.impl.storage.StorageManager

interface PackageViewDescriptorFactory {
    fun createPackageView(
        module: ModuleDescriptorImpl,
        fqName: FqName,
        storageManager: StorageManager,
    ): PackageViewDescriptor

    object Default : PackageViewDescriptorFactory {
        override fun createPackageView(
            module: ModuleDescriptorImpl,
            fqName: FqName,
            storageManager: StorageManager,
        ): PackageViewDescriptor {
            return PackageViewDescriptorImpl(module, fqName, storageManager)
        }
    }

    companion object {
        val factoryKey = ModuleCapability<PackageViewDescriptorFactory>("PackageViewDescriptorFactory")
    }
}
