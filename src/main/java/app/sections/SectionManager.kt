/*
 * Drives a RecyclerView from an ordered list of sections: the adapter flattens their items into
 * one position range, maps each global position back to a section and local index, and builds view
 * holders from factories keyed by view type. Subclasses register presenter factories and add
 * sections; every section change funnels into refreshAdapter, which redraws the whole list unless
 * a batchUpdate is running. Presenters that are Disposable join the manager's composite, so
 * disposing the manager disposes them too.
 */
package app.sections

import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.extensions.plusAssign
import events.EventBusOwner
import events.EventSource

abstract class SectionManager(
  override val eventSource: EventSource,
  protected val subscriptions: CompositeDisposable
) : EventBusOwner, Disposable by subscriptions {

  constructor(
    recyclerView: RecyclerView,
    eventSource: EventSource = EventSource(),
    subscription: CompositeDisposable = CompositeDisposable()
  ) : this(eventSource, subscription) {
    // Wiring the adapter here also creates the lazy adapter immediately.
    attachTo(recyclerView)
  }

  internal val sections: MutableList<Section> = mutableListOf()
  private val presenterFactories: MutableMap<Int, (ItemPresenterCreationContext) -> PresenterViewHolder> = mutableMapOf()
  val adapter by lazy(LazyThreadSafetyMode.NONE) { createAdapter() }
  /**
   * Turned off only during batchUpdate, so many section changes yield a single refresh.
   */
  private var notificationsEnabled = true

  fun attachTo(recyclerView: RecyclerView) {
    recyclerView.adapter = adapter
  }

  protected open fun createAdapter() = SectionAdapter()

  fun batchUpdate(block: SectionManager.() -> Unit) {
    notificationsEnabled = false
    block()
    notificationsEnabled = true
    // One refresh after the block covers every change it made.
    refreshAdapter()
  }

  protected fun registerPresenter(
    viewType: Int,
    factory: (ItemPresenterCreationContext) -> PresenterViewHolder
  ) {
    // Each view type maps to exactly one factory; registering a type twice throws.
    require(viewType !in presenterFactories) { "Presenter type $viewType has been registered" }
    presenterFactories[viewType] = factory
  }

  protected fun addSection(section: Section) = section.apply {
    attach(this@SectionManager)
    sections += this
  }

  fun showSection(sectionToShow: Section) {
    batchUpdate {
      // The chosen section is enabled and all others disabled, with one refresh at the end.
      sections.forEach { it.isEnabled = it == sectionToShow }
    }
  }
  internal fun refreshAdapter() {
    if (notificationsEnabled) adapter.notifyDataSetChanged()
  }

  private fun getPresenterFactory(type: Int) = presenterFactories[type]
    ?: throw IllegalArgumentException("Unknown view type: $type")

  inner class SectionAdapter : RecyclerView.Adapter<PresenterViewHolder>() {

    init {
      // Stable ids let RecyclerView keep views across notifyDataSetChanged, so getItemId must give
      // each row a distinct, unchanging value.
      setHasStableIds(true)
    }

    private fun calculateSectionPosition(position: Int) = SectionedPosition.positionOf(position, sections)

    fun calculateSectionItem(position: Int): SectionItem {
      return getItemAt(calculateSectionPosition(position))
    }

    fun getItemAt(position: SectionedPosition): SectionItem {
      return sections[position.sectionIndex].getItem(position.itemIndex)
    }

    private fun addToSubscriptions(presenter: PresenterViewHolder) {
      // Only disposable presenters are tracked; they are then disposed along with the manager.
      if (presenter is Disposable) subscriptions += presenter
    }

    override fun getItemCount() = sections.sumBy { it.itemCount }

    // Section index in the upper bits, the item's own id below them
    override fun getItemId(position: Int): Long {
      val sectionPosition = calculateSectionPosition(position)
      // For example, section 2 holding an item with id 5 gives (2 shl 20) + 5 = 2097157.
      return (sectionPosition.sectionIndex.toLong() shl 20) + getItemAt(sectionPosition).id
    }

    override fun getItemViewType(position: Int) = calculateSectionItem(position).viewType()

    override fun onBindViewHolder(presenter: PresenterViewHolder, position: Int) {
      presenter.bind(calculateSectionItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PresenterViewHolder {
      val factory = getPresenterFactory(viewType)
      val context = ItemPresenterCreationContext(parent.context, parent, eventSource)
      return factory.invoke(context).apply {
        addToSubscriptions(this)
      }
    }

    override fun onViewAttachedToWindow(presenter: PresenterViewHolder) {
      (presenter as? Attachable)?.onAttached()
    }

    override fun onViewDetachedFromWindow(presenter: PresenterViewHolder) {
      (presenter as? Attachable)?.onDetached()
    }
  }
}
