package unnamed

/**
 * The user's personal store shortcuts and favourite categories.
 */
class PersonalizeManager : IPersonalizeManager
