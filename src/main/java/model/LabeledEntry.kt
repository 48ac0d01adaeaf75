package model

import app.trailing.DrawableIconSource

/** A row entry with an icon, a title, an optional subtitle and whether it takes clicks. */
data class LabeledEntry(val titleRes: Int, val subtitleRes: Int?, val icon: DrawableIconSource, val enabled: Boolean)
