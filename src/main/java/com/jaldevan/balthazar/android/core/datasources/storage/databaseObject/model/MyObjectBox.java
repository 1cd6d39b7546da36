/*
 * Declares the schema of twelve ObjectBox entities and returns a store builder that carries it.
 * builder() first asks getModel() for the serialized model bytes, then registers each entity's
 * __INSTANCE. getModel() sets the model-wide high-water ids on one shared ModelBuilder, then calls
 * one buildEntity method per entity. Each of these opens an entity, lists its properties as (id,
 * uid) pairs with optional flags and index ids, and closes it with entityDone. Nothing is cached,
 * so every builder() call rebuilds the model from scratch.
 */
package com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model;

import com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model.adaptive.DBCategoryAdaptive_;
import com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model.content.DBCategory_;
import com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model.content.DBMedia_;
import com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model.content.DBPost_;
import com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model.content.DBQuestion_;
import com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model.content.DBQuiz_;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

public class MyObjectBox {
    /**
     * Returns the builder without building a store, so the caller still finishes configuring it
     * and calls build. The twelve entity infos registered here name the same twelve entities that
     * getModel declares, and the two lists must stay in step.
     */
    public static BoxStoreBuilder builder() {
        // getModel runs first, so the schema bytes exist before any entity info is attached.
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        builder.entity(DBContentChild_.__INSTANCE);
        builder.entity(DBAppEvent_.__INSTANCE);
        builder.entity(DBMedia_.__INSTANCE);
        builder.entity(DBQuestion_.__INSTANCE);
        builder.entity(DBPost_.__INSTANCE);
        builder.entity(DBCategory_.__INSTANCE);
        builder.entity(DBQuiz_.__INSTANCE);
        builder.entity(DBQuizRetry_.__INSTANCE);
        builder.entity(DBCategoryAdaptive_.__INSTANCE);
        builder.entity(DBLocalNotification_.__INSTANCE);
        builder.entity(DBFavorite_.__INSTANCE);
        builder.entity(DBCoachingStats_.__INSTANCE);
        return builder;
    }

    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        // Each pair is (id, uid) of the highest entity id in use. Here 29 with this uid is exactly
        // DBCategoryAdaptive's pair below. The twelve entity ids are 3, 4, 5, 20 to 27 and 29, so
        // gaps are allowed, but none may exceed this mark.
        modelBuilder.lastEntityId(29, 4854604641937509129L);
        // The same rule holds for index ids. The fourteen indexed properties use 8, 11, 13 to 22,
        // 24 and 25, and 25 with this uid is DBAppEvent's eventType index.
        modelBuilder.lastIndexId(25, 3316284794524404209L);
        modelBuilder.lastRelationId(1, 8583295519962306780L);
        // Each call adds one entity to the shared modelBuilder, in the same order as builder(),
        // which makes it easy to check that both lists name the same entities.
        buildEntityDBContentChild(modelBuilder);
        buildEntityDBAppEvent(modelBuilder);
        buildEntityDBMedia(modelBuilder);
        buildEntityDBQuestion(modelBuilder);
        buildEntityDBPost(modelBuilder);
        buildEntityDBCategory(modelBuilder);
        buildEntityDBQuiz(modelBuilder);
        buildEntityDBQuizRetry(modelBuilder);
        buildEntityDBCategoryAdaptive(modelBuilder);
        buildEntityDBLocalNotification(modelBuilder);
        buildEntityDBFavorite(modelBuilder);
        buildEntityDBCoachingStats(modelBuilder);
        // Serializes everything collected so far into the byte array that the BoxStoreBuilder
        // constructor takes.
        return modelBuilder.build();
    }

    private static void buildEntityDBContentChild(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("DBContentChild");
        // lastPropertyId (3, 5538909704196537639) equals the type property's pair, because type
        // carries this entity's highest property id.
        entityBuilder.id(3, 7994166986295502298L).lastPropertyId(3, 5538909704196537639L);
        // Entity flag 1 is set on all twelve entities in this model.
        entityBuilder.flags(1);
        // All twelve entities start with objectId, type code 6 and flag 1. The numeric type codes
        // and flags are ObjectBox constants, and a property is identified by its id pair, not by
        // its place in the list.
        entityBuilder.property("objectId", 6).id(1, 5593080292690281856L).flags(1);
        entityBuilder.property("id", 9).id(2, 2304237711645612508L);
        entityBuilder.property("type", 9).id(3, 5538909704196537639L);
        // Must be called before the next modelBuilder.entity call opens another entity.
        entityBuilder.entityDone();
    }

    private static void buildEntityDBAppEvent(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("DBAppEvent");
        // Property ids need not follow the listing order. appVersion and libraryBookId carry ids
        // 10 and 11 although they are listed third and fourth, and lastPropertyId points at 11,
        // libraryBookId's pair.
        entityBuilder.id(4, 3226027317302553454L).lastPropertyId(11, 69431832295043838L);
        entityBuilder.flags(1);
        entityBuilder.property("objectId", 6).id(1, 1806640954706367884L).flags(1);
        entityBuilder.property("appId", 9).id(2, 6285160865488948941L);
        entityBuilder.property("appVersion", 9).id(10, 6136085379501535458L);
        entityBuilder.property("libraryBookId", 9).id(11, 69431832295043838L);
        entityBuilder.property("associatedModel", 9).id(3, 7146850441435387006L);
        entityBuilder.property("member", 9).id(4, 342383687910431587L);
        entityBuilder.property("contentId", 9).id(5, 2835250550512765506L);
        // Throughout this model, flag 2048 always comes with an indexId. eventType is DBAppEvent's
        // only indexed property and holds index 25, the highest in the model.
        entityBuilder.property("eventType", 9).id(6, 8410138686478470004L).flags(2048).indexId(25, 3316284794524404209L);
        entityBuilder.property("eventData", 9).id(7, 4782101905265442483L);
        entityBuilder.property("eventDate", 9).id(8, 5793896744178688227L);
        entityBuilder.property("isSynced", 1).id(9, 9222517211123291006L).flags(4);
        entityBuilder.entityDone();
    }

    private static void buildEntityDBMedia(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("DBMedia");
        entityBuilder.id(26, 3309824845085667112L).lastPropertyId(6, 4871987185736553546L);
        entityBuilder.flags(1);
        entityBuilder.property("objectId", 6).id(1, 4946670767173524578L).flags(1);
        // DBMedia indexes both id (index 14) and libraryBookId (index 13). Index ids are
        // model-wide, and no two properties here share one.
        entityBuilder.property("id", 9).id(2, 7579918075191580611L).flags(2048).indexId(14, 4790381323713660178L);
        entityBuilder.property("libraryBookId", 9).id(3, 7895011514147714594L).flags(2048).indexId(13, 3775650696083038077L);
        // thumbnail has id 6 while rawJson has 4. Id 5 is absent, and lastPropertyId matches
        // thumbnail's pair.
        entityBuilder.property("thumbnail", 1).id(6, 4871987185736553546L).flags(2);
        entityBuilder.property("rawJson", 9).id(4, 8583815172833588380L);
        entityBuilder.entityDone();
    }

    private static void buildEntityDBQuestion(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("DBQuestion");
        // lastPropertyId is 10 although the highest listed id is 9 (rawJson), and ids 3, 6, 7 and
        // 8 are absent. So the mark can sit above every current property.
        entityBuilder.id(24, 4814972432619036033L).lastPropertyId(10, 3025374608137918213L);
        entityBuilder.flags(1);
        entityBuilder.property("objectId", 6).id(1, 1134854826430525444L).flags(1);
        entityBuilder.property("id", 9).id(2, 1105863110865007947L).flags(2048).indexId(15, 606863864870854699L);
        entityBuilder.property("libraryBookId", 9).id(4, 7727128169947345794L).flags(2048).indexId(20, 3553002176042332999L);
        // This quizId is indexed (index 11), while DBQuizRetry's quizId below has no index.
        entityBuilder.property("quizId", 9).id(5, 6930404487365913261L).flags(2048).indexId(11, 6438474831190376141L);
        entityBuilder.property("rawJson", 9).id(9, 5855817569134227504L);
        entityBuilder.entityDone();
    }

    private static void buildEntityDBPost(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("DBPost");
        // Here the mark 10 does match rawJson's pair, although ids 4, 5, 7 and 8 are absent.
        entityBuilder.id(23, 5978993114138017386L).lastPropertyId(10, 6697652353266177666L);
        entityBuilder.flags(1);
        entityBuilder.property("objectId", 6).id(1, 1796391608342163444L).flags(1);
        entityBuilder.property("id", 9).id(2, 1723368597346294823L).flags(2048).indexId(16, 450669774535341471L);
        entityBuilder.property("libraryBookId", 9).id(3, 5273700286065764455L).flags(2048).indexId(21, 4418072709551338070L);
        entityBuilder.property("title", 9).id(9, 7216618030320284766L);
        entityBuilder.property("contentType", 9).id(6, 198510693907650053L);
        entityBuilder.property("rawJson", 9).id(10, 6697652353266177666L);
        entityBuilder.entityDone();
    }

    private static void buildEntityDBCategory(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("DBCategory");
        // Property ids run 1 to 9 without gaps, so lastPropertyId matches categoriesDescendants,
        // the last one listed.
        entityBuilder.id(27, 6919768806943562402L).lastPropertyId(9, 2723333239490613648L);
        entityBuilder.flags(1);
        entityBuilder.property("objectId", 6).id(1, 1164086868862579633L).flags(1);
        entityBuilder.property("id", 9).id(2, 903890016940260244L).flags(2048).indexId(18, 8000549251199676264L);
        entityBuilder.property("libraryBookId", 9).id(3, 1445120960394353481L).flags(2048).indexId(19, 6501250433558956286L);
        entityBuilder.property("title", 9).id(4, 2256578431252915207L);
        entityBuilder.property("contentType", 9).id(5, 8195063322189088834L);
        entityBuilder.property("rawJson", 9).id(6, 3852502501924724952L);
        entityBuilder.property("hasPost", 1).id(7, 764962702011945767L).flags(2);
        entityBuilder.property("hasQuiz", 1).id(8, 3036839081218790015L).flags(2);
        entityBuilder.property("categoriesDescendants", 9).id(9, 2723333239490613648L);
        entityBuilder.entityDone();
    }

    private static void buildEntityDBQuiz(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("DBQuiz");
        // The ids listed are 1, 2, 3, 7, 5 and 8, and lastPropertyId matches rawJson's pair at 8.
        entityBuilder.id(25, 2102116398457864712L).lastPropertyId(8, 3442133588607482995L);
        entityBuilder.flags(1);
        entityBuilder.property("objectId", 6).id(1, 8110220150370254194L).flags(1);
        entityBuilder.property("id", 9).id(2, 5394195338089407827L).flags(2048).indexId(17, 511074039218126570L);
        entityBuilder.property("libraryBookId", 9).id(3, 8849878720456737224L).flags(2048).indexId(22, 3057091575767311347L);
        entityBuilder.property("title", 9).id(7, 5542717166252955858L);
        entityBuilder.property("contentType", 9).id(5, 639926555650527614L);
        entityBuilder.property("rawJson", 9).id(8, 3442133588607482995L);
        entityBuilder.entityDone();
    }

    private static void buildEntityDBQuizRetry(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("DBQuizRetry");
        // No property of DBQuizRetry is indexed, so it has no indexId calls.
        entityBuilder.id(20, 3533205998689861046L).lastPropertyId(5, 7526755854809253853L);
        entityBuilder.flags(1);
        entityBuilder.property("objectId", 6).id(1, 1656367138480338999L).flags(1);
        entityBuilder.property("quizId", 9).id(2, 378991236081716360L);
        entityBuilder.property("retryMode", 9).id(3, 9161622225957203098L);
        entityBuilder.property("member", 9).id(4, 9098057990815320516L);
        entityBuilder.property("questionIdsToRetryArray", 9).id(5, 7526755854809253853L);
        entityBuilder.entityDone();
    }

    private static void buildEntityDBCategoryAdaptive(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("DBCategoryAdaptive");
        // DBCategoryAdaptive holds the highest entity id, 29, which is why its pair reappears in
        // lastEntityId.
        entityBuilder.id(29, 4854604641937509129L).lastPropertyId(4, 5811529898686010944L);
        entityBuilder.flags(1);
        entityBuilder.property("objectId", 6).id(1, 3229487537671425814L).flags(1);
        // categoryId is the only indexed property here. Unlike the content entities, libraryBookId
        // (id 4) has no index flag.
        entityBuilder.property("categoryId", 9).id(2, 4189463134314756265L).flags(2048).indexId(24, 3848987507496134234L);
        entityBuilder.property("rawJson", 9).id(3, 2564826510716549893L);
        entityBuilder.property("libraryBookId", 9).id(4, 5811529898686010944L);
        entityBuilder.entityDone();
    }

    private static void buildEntityDBLocalNotification(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("DBLocalNotification");
        entityBuilder.id(21, 2945480305675544524L).lastPropertyId(6, 6265904031333892517L);
        entityBuilder.flags(1);
        entityBuilder.property("objectId", 6).id(1, 1649103302332977052L).flags(1);
        // This id property holds index 8, the lowest index id in the model.
        entityBuilder.property("id", 9).id(2, 5113767464726740477L).flags(2048).indexId(8, 1681878102029682103L);
        entityBuilder.property("typeIdentifier", 9).id(3, 2623468723914492873L);
        entityBuilder.property("objectIds", 9).id(4, 3775533612309863041L);
        // triggerTime pairs type 6 with flag 4, as the numeric counters in DBCoachingStats do.
        entityBuilder.property("triggerTime", 6).id(5, 5280879589622823203L).flags(4);
        entityBuilder.property("descriptionLabelParameter", 9).id(6, 6265904031333892517L);
        entityBuilder.entityDone();
    }

    private static void buildEntityDBFavorite(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("DBFavorite");
        // The ids listed are 1, 2, 7, 3, 4 and 10, and lastPropertyId matches toSyncType's pair at
        // 10. Nothing in DBFavorite is indexed.
        entityBuilder.id(5, 5005575807130639952L).lastPropertyId(10, 300166478448205182L);
        entityBuilder.flags(1);
        entityBuilder.property("objectId", 6).id(1, 4323564410261098351L).flags(1);
        entityBuilder.property("id", 9).id(2, 1559989181938125311L);
        entityBuilder.property("member", 9).id(7, 3950236938068363224L);
        entityBuilder.property("contextId", 9).id(3, 1340195182200457401L);
        entityBuilder.property("contentType", 9).id(4, 360206590338806331L);
        entityBuilder.property("toSyncType", 9).id(10, 300166478448205182L);
        entityBuilder.entityDone();
    }

    private static void buildEntityDBCoachingStats(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("DBCoachingStats");
        // Ids 9 and 10 are absent, and minutesPerWeek (12) is listed before appId (11).
        // lastPropertyId matches totalInMinutes at 13.
        entityBuilder.id(22, 8364306207010031249L).lastPropertyId(13, 746712484738564123L);
        entityBuilder.flags(1);
        entityBuilder.property("objectId", 6).id(1, 4167999941871662183L).flags(1);
        entityBuilder.property("member", 9).id(2, 7758635690573525938L);
        entityBuilder.property("isSynced", 1).id(3, 6395374232258774232L).flags(4);
        entityBuilder.property("historyDate", 9).id(4, 3133332851962023685L);
        entityBuilder.property("minutes", 6).id(5, 7133468173780132250L).flags(4);
        // streak, globalScore and minutesPerWeek use type codes 5, 7 and 5, unlike the 6 of
        // minutes and totalInMinutes. Each code must agree with the Java type of the matching
        // field in the entity class.
        entityBuilder.property("streak", 5).id(6, 5521083044587341598L).flags(4);
        entityBuilder.property("globalScore", 7).id(7, 2779680150316084687L).flags(4);
        entityBuilder.property("objectiveValue", 9).id(8, 3404703296719791584L);
        entityBuilder.property("minutesPerWeek", 5).id(12, 5328812167570359033L).flags(4);
        entityBuilder.property("appId", 9).id(11, 8638181679153600798L);
        entityBuilder.property("totalInMinutes", 6).id(13, 746712484738564123L).flags(4);
        entityBuilder.entityDone();
    }
}
