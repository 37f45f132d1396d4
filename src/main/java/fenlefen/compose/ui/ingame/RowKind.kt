package fenlefen.compose.ui.ingame

/** Which control a settings row presents. */
enum class RowKind {
    /** One of a few options. */
    CHOICE,

    /** Any number of options, several may be on at once. */
    MULTI,

    /** Cycles through options. */
    CYCLE,

    /** A switch. */
    TOGGLE,

    /** A numeric dial. */
    SLIDER,

    /** An action, not a setting. */
    BUTTON,

    /** Report-only text. */
    INFO,
}
