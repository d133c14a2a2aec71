/*
 * Adapts a platform TextClassifier to the TextClassifierDelegate contract by turning app requests
 * into platform requests and platform results back into ClassificationResult and LinksResult. Both
 * entry points first call checkWorkerThread, then pick a path by the running API level. P and
 * later use the builder-based request objects. Older releases use the older classifyText overload
 * or, for links, pass the whole request to a fallback delegate built at construction. Each
 * platform link is rebuilt as a start/end span with a map from entity type to confidence score.
 */
package app.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.textclassifier.TextClassification;
import android.view.textclassifier.TextClassifier;
import android.view.textclassifier.TextLinks;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

/**
 * {@link TextClassifierDelegate} backed by a platform {@link TextClassifier}, with a
 * fallback for links on releases before P.
 */
public final class PlatformTextClassifier extends TextClassifierDelegate {
    /** Context used to build classification results */
    public final Context context;

    /** The wrapped text classifier */
    public final TextClassifier classifier;

    /** Fallback for links before P */
    public final TextClassifierDelegate fallback;

    public PlatformTextClassifier(Context context, TextClassifier classifier) {
        this.context = context;
        // throws on a null classifier
        this.classifier = Objects.requireNonNull(classifier);
        // Built here even on P and later, although generateLinks only uses it below P.
        fallback = ClassifierFactory.create(context);
    }

    @Override
    @SuppressLint("WrongThread")
    public ClassificationResult classifyText(ClassificationResult.Request request) {
        checkWorkerThread();

        // The reference time is epoch milliseconds read in UTC, so 0 becomes 1970-01-01T00:00Z; a
        // null reference time is passed on as null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return ClassificationResult.fromTextClassification(context, classifier.classifyText(
                    new TextClassification.Request.Builder(
                            request.text, request.start, request.end)
                            .setDefaultLocales(LocaleUtils.toLocaleList(null))
                            .setReferenceTime(request.referenceTime != null
                                    ? ZonedDateTime.ofInstant(
                                    Instant.ofEpochMilli(request.referenceTime),
                                    ZoneOffset.UTC)
                                    : null)
                            .build()));
        } else {
            // This overload takes only the text, the span and the locales, so
            // request.referenceTime has no effect below P.
            return ClassificationResult.fromTextClassification(context, classifier.classifyText(
                    request.text, request.start, request.end,
                    LocaleUtils.toLocaleList(null)));
        }
    }

    @Override
    public LinksResult generateLinks(LinksResult.Request request) {
        checkWorkerThread();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final TextClassifier.EntityConfig config;
            if (request.entityOptions != null) {
                // On Q and later the builder carries all four options, including the
                // includeTypesFromTextClassifier flag.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    config = new TextClassifier.EntityConfig.Builder()
                            .setIncludedTypes(request.entityOptions.includedTypes)
                            .setExcludedTypes(request.entityOptions.excludedTypes)
                            .setHints(request.entityOptions.hints)
                            .includeTypesFromTextClassifier(
                                    request.entityOptions.includeTypesFromTextClassifier)
                            .build();
                } else if (request.entityOptions.includeTypesFromTextClassifier) {
                    // On P with the flag set, create() combines the hints and the included and
                    // excluded types with the classifier's default entity types.
                    config = TextClassifier.EntityConfig.create(
                            request.entityOptions.hints,
                            request.entityOptions.includedTypes,
                            request.entityOptions.excludedTypes);
                } else {
                    // On P with the flag cleared, the explicit list is built here as included
                    // minus excluded types: included [phone, url, email] with excluded [url] gives
                    // [phone, email], and a null included list gives an empty entity list.
                    List<String> includedEntities = request.entityOptions.includedTypes;
                    EntitySet<String> allEntities = new EntitySet<>(0);
                    if (includedEntities != null) {
                        allEntities.addAll(includedEntities);
                    }
                    allEntities.removeAll(request.entityOptions.excludedTypes);
                    config = TextClassifier.EntityConfig.createWithExplicitEntityList(
                            new ArrayList<>(allEntities));
                }
            } else {
                // With no entity options the config stays null, so the classifier uses its default
                // entity types.
                config = null;
            }
            final TextLinks links = classifier.generateLinks(
                    new TextLinks.Request.Builder(request.text)
                            .setDefaultLocales(LocaleUtils.toLocaleList(request.locales))
                            .setEntityConfig(config)
                            .build());
            final Collection<TextLinks.TextLink> textLinks = links.getLinks();
            final String text = request.text.toString();
            final ArrayList<LinksResult.Link> resultLinks = new ArrayList<>();
            // Only each link's span and scores are copied; the platform's extras are not carried
            // into the result.
            for (TextLinks.TextLink link : textLinks) {
                final int start = link.getStart();
                final int end = link.getEnd();
                final int entityCount = link.getEntityCount();
                // confidence score per entity type
                final CompactMap<String, Float> scores = new CompactMap<>(entityCount);
                for (int i = 0; i < entityCount; i++) {
                    final String entity = link.getEntity(i);
                    scores.put(entity, link.getConfidenceScore(entity));
                }
                resultLinks.add(new LinksResult.Link(start, end, scores));
            }
            // The result always has empty extras, whatever the platform returned.
            return new LinksResult(text, resultLinks, Bundle.EMPTY);
        } else {
            // Below P the platform link path is skipped entirely and the fallback builds the whole
            // result.
            return fallback.generateLinks(request);
        }
    }
}
