package model

/** A card row entry; its badge shows the count when it is above zero. */
data class CardEntry(val badgeCount: Int)
