package app.core

import androidx.lifecycle.Observer

/**
 * The scrollbar sections of the favourites page. Each rebuild stores them here; [observer] (the
 * scrollbar, while [attached]) is told of them.
 */
class SectionsState {
    @Volatile
    var sections: List<SectionModel.Section> = emptyList()

    @Volatile
    var attached: Boolean = false

    var observer: Observer<List<SectionModel.Section>> = Observer { }

    /**
     * Starts handing the sections to the observer, the stored ones at once.
     */
    fun attach(observer: Observer<List<SectionModel.Section>>) {
        this.observer = observer
        attached = true
        observer.onChanged(sections)
    }

    fun detach() {
        attached = false
        observer = Observer { }
    }
}
