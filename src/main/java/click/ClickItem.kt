package click

/** An item a click handler of the detail-config ViewModelFactory is called with. */
interface ClickItem
