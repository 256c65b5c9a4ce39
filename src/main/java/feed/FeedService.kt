package feed

/**
 * The shared feed service that AppServicesModule provides. The start feed is fetched through
 * feed.mapper.FeedRepository; no code asks Koin for this one and no member of it is called, so it
 * carries no members.
 */
class FeedService
