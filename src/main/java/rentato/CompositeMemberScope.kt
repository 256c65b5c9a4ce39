/*
 * Merges a list of f_2 scopes into one f_2 by forwarding every call to each inner scope in list
 * order. Calls that take a result collection let each scope append to the same collection, and
 * calls that return names concatenate every scope's list into a new ArrayList, keeping order and
 * repeats. The g_2 context receiver flows implicitly into each inner call.
 */
package rentato

import cm.g_2
import lm.f_2
import kotlin.reflect.jvm.internal.impl.descriptors.d_2
import kotlin.reflect.jvm.internal.impl.descriptors.e_2
import kotlin.reflect.jvm.internal.impl.descriptors.y0_2
import kotlin.reflect.jvm.internal.impl.name.f_2 as Name

/**
 * Composite of all [f_2] into one, passing every call on to each of them in order.
 */
class CompositeMemberScope(
    inner: List<f_2>
) : f_2 {

    /**
     * Kept as the same list object, so later changes to a mutable list passed in show up in every
     * call.
     */
    private val scopes = inner

    context(g_2)
    /**
     * Scopes add to the shared result in turn, so earlier scopes' entries come first; nothing is
     * removed or deduplicated.
     */
    override fun a(
        thisDescriptor: e_2,
        result: MutableList<d_2>
    ) {
        scopes.forEach {
            it.a(
                thisDescriptor = thisDescriptor,
                result = result
            )
        }
    }

    context(g_2)
    /**
     * An empty scope list gives an empty list; a name offered by two scopes appears twice.
     */
    override fun b(
        thisDescriptor: e_2
    ): List<Name> = ArrayList<Name>().apply {
        scopes.forEach {
            addAll(
                it.b(
                    thisDescriptor = thisDescriptor
                )
            )
        }
    }

    context(g_2)
    override fun c(
        thisDescriptor: e_2
    ): List<Name> = ArrayList<Name>().apply {
        scopes.forEach {
            addAll(
                it.c(
                    thisDescriptor = thisDescriptor
                )
            )
        }
    }

    context(g_2)
    override fun d(
        thisDescriptor: e_2,
        name: Name,
        result: MutableList<e_2>
    ) {
        scopes.forEach {
            it.d(
                thisDescriptor = thisDescriptor,
                name = name,
                result = result
            )
        }
    }

    context(g_2)
    override fun e(
        thisDescriptor: e_2,
        name: Name,
        result: MutableCollection<y0_2>
    ) {
        scopes.forEach {
            it.e(
                thisDescriptor = thisDescriptor,
                name = name,
                result = result
            )
        }
    }

    context(g_2)
    override fun f(
        thisDescriptor: e_2
    ): List<Name> = ArrayList<Name>().apply {
        scopes.forEach {
            addAll(
                it.f(
                    thisDescriptor = thisDescriptor
                )
            )
        }
    }

    context(g_2)
    override fun g(
        thisDescriptor: e_2,
        name: Name,
        result: MutableCollection<y0_2>
    ) {
        scopes.forEach {
            it.g(
                thisDescriptor = thisDescriptor,
                name = name,
                result = result
            )
        }
    }
}
