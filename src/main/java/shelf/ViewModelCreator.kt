/*
 * Resolves a view model through Koin for one of several fragment types, picked by index. Each
 * branch casts the fragment, owner provider and parameters provider to the types it expects. It
 * then looks the view model up in the owner's ViewModelStore with the host's default creation
 * extras and Koin scope. Index 0 pairs FreeBookListFragment with a MenuHost and yields NoteAction.
 * Objects that do not match the index fail the cast with ClassCastException.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)

package shelf

import org.koin.android.ext.android.getKoinScope
import freereadseemore.FreeReadBookSeeMoreScreen
import freereadseemore.FreeReadBookSeeMoreViewModel
import freereadseemore.ProviderLambda
import app.shelf.group.BookGroupViewModel
import app.shelf.group.FragmentDependencyProvider
import app.shelf.group.FragmentProvider
import app.shelf.group.GroupShelfFragment
import app.shelf.group.GroupViewSyncFragment
import jp.telbevo.reader.shelf.AbstractBSMainFragment
import org.koin.core.parameter.ParametersHolder
import shelf.ui.LazyDependencyProvider
import shelf.ui.ShelfViewModel
import shelf.ui.UserShelfHostFragment
import org.koin.viewmodel.resolveViewModel

public class ViewModelCreator(
    public val fragment: AbstractBSMainFragment,
    public val ownerProvider: () -> Any?,
    public val parametersProvider: () -> Any?,
    public val index: Int,
) : () -> Any {
    /**
     * Indexes 2 and 3 both yield BookGroupViewModel from different host and provider types; any
     * index other than 0 to 3, negative ones included, takes the shelf branch.
     */
    override fun invoke(): Any = when (index) {
        0 -> {
            val host = fragment as FreeBookListFragment
            val owner = ownerProvider as MenuHost
            val parameters = parametersProvider as ParametersHolder
            // The owner's store decides lifetime and sharing: a store that already holds this view
            // model returns it instead of creating a new one, and the parameters lambda then goes
            // unused.
            resolveViewModel(NoteAction::class, owner.fragment.viewModelStore, extras = host.defaultViewModelCreationExtras, scope = host.getKoinScope(), parameters = { parameters })
        }
        1 -> {
            val host = fragment as FreeReadBookSeeMoreScreen
            val owner = ownerProvider as ProviderLambda
            val parameters = parametersProvider as ParametersHolder
            resolveViewModel(FreeReadBookSeeMoreViewModel::class, owner.owner.viewModelStore, extras = host.defaultViewModelCreationExtras, scope = host.getKoinScope(), parameters = { parameters })
        }
        2 -> {
            val host = fragment as GroupShelfFragment
            val owner = ownerProvider as FragmentProvider
            val parameters = parametersProvider as ParametersHolder
            resolveViewModel(BookGroupViewModel::class, owner.fragment.viewModelStore, extras = host.defaultViewModelCreationExtras, scope = host.getKoinScope(), parameters = { parameters })
        }
        3 -> {
            val host = fragment as GroupViewSyncFragment
            val owner = ownerProvider as FragmentDependencyProvider
            val parameters = parametersProvider as ParametersHolder
            resolveViewModel(BookGroupViewModel::class, owner.owner.viewModelStore, extras = host.defaultViewModelCreationExtras, scope = host.getKoinScope(), parameters = { parameters })
        }
        else -> {
            // UserShelfHostFragment is required here whatever the index, so an unknown index with
            // another fragment fails the cast.
            val host = fragment as UserShelfHostFragment
            val owner = ownerProvider as LazyDependencyProvider
            val parameters = parametersProvider as ParametersHolder
            resolveViewModel(ShelfViewModel::class, owner.fragment.viewModelStore, extras = host.defaultViewModelCreationExtras, scope = host.getKoinScope(), parameters = { parameters })
        }
    }
}
