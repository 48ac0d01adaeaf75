/*
 * Builds view models for several shelf screens from one function class, with an integer index
 * choosing the case. Each case casts the stored owner and factory to the types that index expects,
 * then calls Koin's resolveViewModel, which returns the instance already held in the chosen
 * ViewModelStore or creates it there. Most indices come in pairs. The first case of a pair
 * resolves the shared ActivityViewModel from the host activity's store, and the second resolves
 * the screen's own view model from the store of the fragment the factory exposes. AddShelfFragment
 * wraps instances in lazy, so invoke runs once per lazy, on first access.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)

package addshelf

import org.koin.android.ext.android.getKoinScope
import org.koin.viewmodel.resolveViewModel
import app.feature.dispatch.ActivityViewModel
import app.shelf2.ShelfViewModel as Shelf2ViewModel
import app.shelf.RecommendedBookListScreen
import app.shelf.RecommendedBookListViewModel
import app.shelf.BookshelfHost
import app.shelf.recent.RecentBookListScreen
import app.shelf.recent.PopupHost
import app.shelf.recent.RecentBookListViewModel
import app.shelf.group.GroupShelfFragment
import app.shelf.group.GroupViewSyncFragment
import app.shelf.group.FragmentProvider as GroupFragmentProvider
import app.shelf.group.FragmentDependencyProvider as GroupFragmentDependencyProvider
import shelf.FreeBookListFragment
import shelf.MenuHost
import app.shelf.sampleshelf.EditableSampleShelfFragment
import app.shelf.sampleshelf.SampleShelfViewModel
import app.shelf.sampleshelf.LazyDependencyProvider as SampleShelfLazyDependencyProvider
import app.bookmarkshelf.BookmarkShelfScreen
import app.bookmarkshelf.SearchHost
import app.bookmarkshelf.BookmarkShelfViewModel
import app.keep.KeepShelfFragment
import app.keep.DependencyLoader
import app.keep.TopAppBarViewModel as KeepTopAppBarViewModel
import app.shelf2.SearchShelfFragment
import app.shelf2.ProfileHost
import bookshelf.DefaultShelfView
import bookshelf.FragmentDependencyProvider
import bookshelf.ShelfViewModel
import downloadedbooks.DownloadedBooksPage
import downloadedbooks.DownloadedBooksViewModel
import downloadedbooks.LazyProvider
import edithome.ui.ShelfEditHomeFragment
import edithome.ui.EditHomeLazySource
import edithome.ui.EditHomeViewModel
import freereadhistory.FreeReadHistoryFragment
import freereadhistory.FreeReadHistoryViewModel
import freereadhistory.FragmentProvider as FreeReadFragmentProvider
import home.HomeMainFragment
import home.HomeViewModel
import home.LazyDependencyProvider as HomeLazyDependencyProvider
import freereadseemore.FreeReadBookSeeMoreScreen
import freereadseemore.ProviderLambda
import jp.telbevo.reader.shelf.BSFragment

// Resolves the view model for one of the shelf fragments; even cases use the activity's store,
// odd ones the store of the fragment held by the factory.
internal class ViewModelFactoryFunction(
    private val owner: BSFragment,
    private val factory: () -> Any,
    private val index: Int
) : () -> Any {
    /**
     * invoke dispatches on index alone and checks neither owner nor factory first. An owner or
     * factory that does not match the index fails with ClassCastException at the first cast.
     */
    override fun invoke(): Any {
        return when (index) {
            // AddShelfFragment passes index 0 with OwnerProvider(this, 0) for parentViewModelLazy,
            // so this branch yields the ActivityViewModel that the fragment hands to
            // observeTopAppBar.
            0 -> {
                val fragment = owner as AddShelfFragment
                // The activity comes from the provider's owner, not from owner. requireActivity
                // throws IllegalStateException if that fragment is not attached when the lazy is
                // first read.
                val activity = (factory as OwnerProvider).owner.requireActivity()
                // Store and extras both come from the activity, so every fragment that resolves
                // ActivityViewModel against the same activity gets one shared instance. The
                // fragment's Koin scope is used only by whichever call creates that instance
                // first.
                resolveViewModel(
                    ActivityViewModel::class,
                    activity.viewModelStore,
                    extras = activity.defaultViewModelCreationExtras,
                    scope = fragment.getKoinScope(),
                    qualifier = null
                )
            }
            // Worked trace: AddShelfFragment builds ViewModelFactoryFunction(this,
            // OwnerProvider(this, 6), 1), so invoke takes this branch. It casts owner to
            // AddShelfFragment and the factory to OwnerProvider, then resolves the
            // TopAppBarViewModel that getViewModel returns.
            1 -> {
                val fragment = owner as AddShelfFragment
                val factoryOwner = (factory as OwnerProvider).owner
                // The store belongs to the provider's owner, but the creation extras come from
                // owner. The instance lives as long as the provider owner's store does.
                resolveViewModel(
                    TopAppBarViewModel::class,
                    factoryOwner.viewModelStore,
                    extras = fragment.defaultViewModelCreationExtras,
                    scope = fragment.getKoinScope(),
                    qualifier = null
                )
            }
            // This pair is for DefaultShelfView, with bookshelf's FragmentDependencyProvider as
            // the factory. That provider exposes its fragment through fragment rather than owner.
            2 -> {
                val fragment = owner as DefaultShelfView
                val activity = (factory as FragmentDependencyProvider).fragment.requireActivity()
                resolveViewModel(
                    ActivityViewModel::class,
                    activity.viewModelStore,
                    extras = activity.defaultViewModelCreationExtras,
                    scope = fragment.getKoinScope(),
                    qualifier = null
                )
            }
            // This case resolves bookshelf's ShelfViewModel, which is kept in the provider
            // fragment's store rather than shared across the activity.
            3 -> {
                val fragment = owner as DefaultShelfView
                val factoryOwner = (factory as FragmentDependencyProvider).fragment
                resolveViewModel(
                    ShelfViewModel::class,
                    factoryOwner.viewModelStore,
                    extras = fragment.defaultViewModelCreationExtras,
                    scope = fragment.getKoinScope(),
                    qualifier = null
                )
            }
            // Indices 4 and 5 are the activity-shared and fragment-scoped pair for
            // HomeMainFragment.
            4 -> {
                // The provider type is imported under the alias HomeLazyDependencyProvider to keep
                // it apart from the sample shelf's LazyDependencyProvider, and it exposes
                // fragment.
                val fragment = owner as HomeMainFragment
                val activity = (factory as HomeLazyDependencyProvider).fragment.requireActivity()
                resolveViewModel(
                    ActivityViewModel::class,
                    activity.viewModelStore,
                    extras = activity.defaultViewModelCreationExtras,
                    scope = fragment.getKoinScope(),
                    qualifier = null
                )
            }
            // HomeViewModel is resolved in the store of the provider's fragment, with creation
            // extras taken from owner.
            5 -> {
                val fragment = owner as HomeMainFragment
                val factoryOwner = (factory as HomeLazyDependencyProvider).fragment
                resolveViewModel(
                    HomeViewModel::class,
                    factoryOwner.viewModelStore,
                    extras = fragment.defaultViewModelCreationExtras,
                    scope = fragment.getKoinScope(),
                    qualifier = null
                )
            }
            // This pair is for EditableSampleShelfFragment. Its factory,
            // SampleShelfLazyDependencyProvider, exposes the fragment as owner.
            6 -> {
                val fragment = owner as EditableSampleShelfFragment
                val activity = (factory as SampleShelfLazyDependencyProvider).owner.requireActivity()
                resolveViewModel(
                    ActivityViewModel::class,
                    activity.viewModelStore,
                    extras = activity.defaultViewModelCreationExtras,
                    scope = fragment.getKoinScope(),
                    qualifier = null
                )
            }
            // SampleShelfViewModel follows the same split as index 1: the store comes from the
            // provider and the extras from owner.
            7 -> {
                val fragment = owner as EditableSampleShelfFragment
                val factoryOwner = (factory as SampleShelfLazyDependencyProvider).owner
                resolveViewModel(
                    SampleShelfViewModel::class,
                    factoryOwner.viewModelStore,
                    extras = fragment.defaultViewModelCreationExtras,
                    scope = fragment.getKoinScope(),
                    qualifier = null
                )
            }
            // This pair is for BookmarkShelfScreen, and the factory must be a SearchHost that
            // exposes owner.
            8 -> {
                val fragment = owner as BookmarkShelfScreen
                val activity = (factory as SearchHost).owner.requireActivity()
                resolveViewModel(
                    ActivityViewModel::class,
                    activity.viewModelStore,
                    extras = activity.defaultViewModelCreationExtras,
                    scope = fragment.getKoinScope(),
                    qualifier = null
                )
            }
            // BookmarkShelfViewModel is kept in the SearchHost owner's store.
            9 -> {
                val fragment = owner as BookmarkShelfScreen
                val factoryOwner = (factory as SearchHost).owner
                resolveViewModel(
                    BookmarkShelfViewModel::class,
                    factoryOwner.viewModelStore,
                    extras = fragment.defaultViewModelCreationExtras,
                    scope = fragment.getKoinScope(),
                    qualifier = null
                )
            }
            // This pair is for DownloadedBooksPage, with LazyProvider as the factory.
            10 -> {
                val fragment = owner as DownloadedBooksPage
                val activity = (factory as LazyProvider).owner.requireActivity()
                resolveViewModel(
                    ActivityViewModel::class,
                    activity.viewModelStore,
                    extras = activity.defaultViewModelCreationExtras,
                    scope = fragment.getKoinScope(),
                    qualifier = null
                )
            }
            // DownloadedBooksViewModel is scoped to the LazyProvider owner's store.
            11 -> {
                val fragment = owner as DownloadedBooksPage
                val factoryOwner = (factory as LazyProvider).owner
                resolveViewModel(
                    DownloadedBooksViewModel::class,
                    factoryOwner.viewModelStore,
                    extras = fragment.defaultViewModelCreationExtras,
                    scope = fragment.getKoinScope(),
                    qualifier = null
                )
            }
            // This pair is for ShelfEditHomeFragment, with EditHomeLazySource as the factory.
            12 -> {
                val fragment = owner as ShelfEditHomeFragment
                val activity = (factory as EditHomeLazySource).owner.requireActivity()
                resolveViewModel(
                    ActivityViewModel::class,
                    activity.viewModelStore,
                    extras = activity.defaultViewModelCreationExtras,
                    scope = fragment.getKoinScope(),
                    qualifier = null
                )
            }
            // EditHomeViewModel is kept in the EditHomeLazySource owner's store.
            13 -> {
                val fragment = owner as ShelfEditHomeFragment
                val factoryOwner = (factory as EditHomeLazySource).owner
                resolveViewModel(
                    EditHomeViewModel::class,
                    factoryOwner.viewModelStore,
                    extras = fragment.defaultViewModelCreationExtras,
                    scope = fragment.getKoinScope(),
                    qualifier = null
                )
            }
            // Index 14 resolves only the ActivityViewModel for FreeBookListFragment. As a result
            // the next pair starts at index 15, so its activity-store case has an odd index.
            14 -> {
                val fragment = owner as FreeBookListFragment
                val activity = (factory as MenuHost).fragment.requireActivity()
                resolveViewModel(
                    ActivityViewModel::class,
                    activity.viewModelStore,
                    extras = activity.defaultViewModelCreationExtras,
                    scope = fragment.getKoinScope(),
                    qualifier = null
                )
            }
            // This pair is for FreeReadHistoryFragment, reached through the owner of
            // FreeReadFragmentProvider.
            15 -> {
                val fragment = owner as FreeReadHistoryFragment
                val activity = (factory as FreeReadFragmentProvider).owner.requireActivity()
                resolveViewModel(
                    ActivityViewModel::class,
                    activity.viewModelStore,
                    extras = activity.defaultViewModelCreationExtras,
                    scope = fragment.getKoinScope(),
                    qualifier = null
                )
            }
            // FreeReadHistoryViewModel is kept in that provider owner's store.
            16 -> {
                val fragment = owner as FreeReadHistoryFragment
                val factoryOwner = (factory as FreeReadFragmentProvider).owner
                resolveViewModel(
                    FreeReadHistoryViewModel::class,
                    factoryOwner.viewModelStore,
                    extras = fragment.defaultViewModelCreationExtras,
                    scope = fragment.getKoinScope(),
                    qualifier = null
                )
            }
            // This class resolves only the activity-store ActivityViewModel for
            // FreeReadBookSeeMoreScreen, reached through ProviderLambda's owner.
            17 -> {
                val fragment = owner as FreeReadBookSeeMoreScreen
                val activity = (factory as ProviderLambda).owner.requireActivity()
                resolveViewModel(
                    ActivityViewModel::class,
                    activity.viewModelStore,
                    extras = activity.defaultViewModelCreationExtras,
                    scope = fragment.getKoinScope(),
                    qualifier = null
                )
            }
            // GroupShelfFragment gets only the ActivityViewModel here, reached through
            // GroupFragmentProvider's fragment.
            18 -> {
                val fragment = owner as GroupShelfFragment
                val activity = (factory as GroupFragmentProvider).fragment.requireActivity()
                resolveViewModel(
                    ActivityViewModel::class,
                    activity.viewModelStore,
                    extras = activity.defaultViewModelCreationExtras,
                    scope = fragment.getKoinScope(),
                    qualifier = null
                )
            }
            // GroupViewSyncFragment also gets only the ActivityViewModel. Its provider is the
            // group package's FragmentDependencyProvider under an alias, and it exposes owner.
            19 -> {
                val fragment = owner as GroupViewSyncFragment
                val activity = (factory as GroupFragmentDependencyProvider).owner.requireActivity()
                resolveViewModel(
                    ActivityViewModel::class,
                    activity.viewModelStore,
                    extras = activity.defaultViewModelCreationExtras,
                    scope = fragment.getKoinScope(),
                    qualifier = null
                )
            }
            // This pair is for KeepShelfFragment, with DependencyLoader as the factory, which
            // exposes fragment.
            20 -> {
                val fragment = owner as KeepShelfFragment
                val activity = (factory as DependencyLoader).fragment.requireActivity()
                resolveViewModel(
                    ActivityViewModel::class,
                    activity.viewModelStore,
                    extras = activity.defaultViewModelCreationExtras,
                    scope = fragment.getKoinScope(),
                    qualifier = null
                )
            }
            // This case resolves app.keep's own TopAppBarViewModel, aliased so it does not clash
            // with the addshelf TopAppBarViewModel used at index 1.
            21 -> {
                val fragment = owner as KeepShelfFragment
                val factoryOwner = (factory as DependencyLoader).fragment
                resolveViewModel(
                    KeepTopAppBarViewModel::class,
                    factoryOwner.viewModelStore,
                    extras = fragment.defaultViewModelCreationExtras,
                    scope = fragment.getKoinScope(),
                    qualifier = null
                )
            }
            // This pair is for RecentBookListScreen, with PopupHost as the factory.
            22 -> {
                val fragment = owner as RecentBookListScreen
                val activity = (factory as PopupHost).owner.requireActivity()
                resolveViewModel(
                    ActivityViewModel::class,
                    activity.viewModelStore,
                    extras = activity.defaultViewModelCreationExtras,
                    scope = fragment.getKoinScope(),
                    qualifier = null
                )
            }
            // RecentBookListViewModel is kept in the PopupHost owner's store.
            23 -> {
                val fragment = owner as RecentBookListScreen
                val factoryOwner = (factory as PopupHost).owner
                resolveViewModel(
                    RecentBookListViewModel::class,
                    factoryOwner.viewModelStore,
                    extras = fragment.defaultViewModelCreationExtras,
                    scope = fragment.getKoinScope(),
                    qualifier = null
                )
            }
            // This pair is for RecommendedBookListScreen, with BookshelfHost as the factory.
            24 -> {
                val fragment = owner as RecommendedBookListScreen
                val activity = (factory as BookshelfHost).owner.requireActivity()
                resolveViewModel(
                    ActivityViewModel::class,
                    activity.viewModelStore,
                    extras = activity.defaultViewModelCreationExtras,
                    scope = fragment.getKoinScope(),
                    qualifier = null
                )
            }
            // RecommendedBookListViewModel is kept in the BookshelfHost owner's store.
            25 -> {
                val fragment = owner as RecommendedBookListScreen
                val factoryOwner = (factory as BookshelfHost).owner
                resolveViewModel(
                    RecommendedBookListViewModel::class,
                    factoryOwner.viewModelStore,
                    extras = fragment.defaultViewModelCreationExtras,
                    scope = fragment.getKoinScope(),
                    qualifier = null
                )
            }
            // SearchShelfFragment uses indices 26 through 28 and every unmatched index, and each
            // of these cases casts the factory to ProfileHost.
            26 -> {
                val fragment = owner as SearchShelfFragment
                val activity = (factory as ProfileHost).owner.requireActivity()
                resolveViewModel(
                    ActivityViewModel::class,
                    activity.viewModelStore,
                    extras = activity.defaultViewModelCreationExtras,
                    scope = fragment.getKoinScope(),
                    qualifier = null
                )
            }
            // Type, store and extras are the same as at index 26, so both indices yield the same
            // activity-wide ActivityViewModel instance.
            27 -> {
                val fragment = owner as SearchShelfFragment
                val activity = (factory as ProfileHost).owner.requireActivity()
                resolveViewModel(
                    ActivityViewModel::class,
                    activity.viewModelStore,
                    extras = activity.defaultViewModelCreationExtras,
                    scope = fragment.getKoinScope(),
                    qualifier = null
                )
            }
            // This case resolves app.shelf2's ShelfViewModel, aliased as Shelf2ViewModel to keep
            // it apart from bookshelf's ShelfViewModel at index 3.
            28 -> {
                val fragment = owner as SearchShelfFragment
                val factoryOwner = (factory as ProfileHost).owner
                resolveViewModel(
                    Shelf2ViewModel::class,
                    factoryOwner.viewModelStore,
                    extras = fragment.defaultViewModelCreationExtras,
                    scope = fragment.getKoinScope(),
                    qualifier = null
                )
            }
            else -> {
                // Any index not matched above, negative ones included, ends here and behaves
                // exactly like index 28. An unmatched index with an owner that is not a
                // SearchShelfFragment therefore fails with ClassCastException.
                val fragment = owner as SearchShelfFragment
                val factoryOwner = (factory as ProfileHost).owner
                resolveViewModel(
                    Shelf2ViewModel::class,
                    factoryOwner.viewModelStore,
                    extras = fragment.defaultViewModelCreationExtras,
                    scope = fragment.getKoinScope(),
                    qualifier = null
                )
            }
        }
    }
}
