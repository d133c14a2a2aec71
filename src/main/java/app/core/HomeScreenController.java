package app.core;

/**
 * The home screen as its gesture listeners see it: the page in front and the pages a swipe opens.
 */
public interface HomeScreenController {
    HomeTarget getHomeTarget();

    void openSearch();

    void openAssistant();
}
