// Stand-in for the app's backend, written for local runs and tests (not shipped with the app).
// polls/*: a hostel's polls. The owner, and staff holding PERMISSION_ADD_POLL, create a poll with
// a question, 2 to 4 different options and an expiry in the future. Residents vote once while the
// poll is open and rate it once (1 to 5 stars). The owner, or the poll's creator, deletes it.
// A poll is active until it expires, "recently ended" for RECENT_MS after that, then "ended".
package com.lordavex.stub.server

import com.google.gson.JsonParser
import com.lordavex.Utility.AppConstants

object PollRoutes : RouteGroup {

    const val MIN_OPTIONS = 2
    const val MAX_OPTIONS = 4
    const val RECENT_MS = State.DAY_MS

    override fun register(server: StubServer) {
        // {PROPERTY_ID} -> GetPollResponseMulti: active_poll, recently_ended_poll and ended_poll
        // lists, each newest first, with the caller's own vote and rating.
        server.route("polls/listPollsMulti") { req ->
            val (s, user, groups) = groups(req)
            ok(groups.mapValues { (_, polls) -> polls.map { Views.poll(s, it, user) } }, "Polls")
        }

        // {PROPERTY_ID} -> GetPollResponse: the newest poll of each group (an empty object when none).
        server.route("polls/listPolls") { req ->
            val (s, user, groups) = groups(req)
            ok(groups.mapValues { (_, polls) -> polls.firstOrNull()?.let { Views.poll(s, it, user) } ?: emptyMap<String, Any?>() }, "Polls")
        }

        // {POLL_QUESTION, POLL_ENDS_AT ("dd/MM/yyyy HH:mm:ss"), POLL_OPTIONS (JSON array of texts),
        // PROPERTY_ID} -> AddPollResponse {poll_id}. The residents are notified.
        server.route("polls/addPollMulti") { req -> addPoll(req) }
        server.route("polls/addPoll") { req -> addPoll(req) }

        // {POLL_ID, POLL_OPTION_ID, PROPERTY_ID} (resident) -> GiveVoteResponse.
        server.route("polls/addPollVote") { req ->
            val s = req.state
            val user = req.requireUser(AppConstants.STUDENT)
            val poll = find(s, req, req.requireProperty(user))
            if (!Views.pollIsActive(s, poll)) throw ApiError(Codes.CONFLICT, "This poll has ended")
            val option = s.pollOptions[req.requireInt(AppConstants.POLL_OPTION_ID, "option")]?.takeIf { it.pollId == poll.id }
                ?: throw ApiError(Codes.NOT_FOUND, "This option is not part of the poll")
            if (s.pollVotes.any { it.pollId == poll.id && it.userId == user.id }) throw ApiError(Codes.CONFLICT, "You have already voted in this poll")
            val vote = s.pollVotes.insert { id -> PollVote(id, poll.id, user.id, option.id, s.now()) }
            ok(linkedMapOf("poll_data" to Views.poll(s, poll, user), "poll_vote_id" to vote.id.toString()), "Your vote has been recorded")
        }

        // {POLL_ID, RATING (1 to 5), PROPERTY_ID} (resident) -> GiveVoteResponse.
        server.route("polls/ratePoll") { req ->
            val s = req.state
            val user = req.requireUser(AppConstants.STUDENT)
            val poll = find(s, req, req.requireProperty(user))
            val rating = req.requireInt(AppConstants.RATING, "rating").takeIf { it in 1..5 }
                ?: throw ApiError(Codes.BAD_REQUEST, "Please rate from 1 to 5 stars")
            if (s.pollRatings.any { it.pollId == poll.id && it.userId == user.id }) throw ApiError(Codes.CONFLICT, "You have already rated this poll")
            s.pollRatings.insert { id -> PollRating(id, poll.id, user.id, rating, s.now()) }
            ok(linkedMapOf("poll_data" to Views.poll(s, poll, user)), "Thank you for your feedback")
        }

        // {POLL_ID, PROPERTY_ID} (the owner, or the staff member who created it) -> CommonResponse.
        server.route("polls/deletePoll") { req ->
            val s = req.state
            val user = req.requireUser(AppConstants.OWNER, AppConstants.STAFF)
            val poll = find(s, req, req.requireProperty(user))
            if (user.role != AppConstants.OWNER && poll.creatorId != user.id) throw ApiError(Codes.FORBIDDEN, "You are not allowed to delete this poll")
            poll.deleted = true
            ok(null, "Poll deleted successfully")
        }
    }

    private fun addPoll(req: Request): Reply {
        val s = req.state
        val user = req.requireUser(AppConstants.OWNER, AppConstants.STAFF)
        val property = req.requireProperty(user)
        if (AppConstants.PERMISSION_ADD_POLL !in s.permissionsOf(user, property)) throw ApiError(Codes.FORBIDDEN, "You are not allowed to create polls")
        val subject = req.require(AppConstants.POLL_QUESTION, "the poll question")
        val endsAt = s.parseDate(req.require(AppConstants.POLL_ENDS_AT, "the expiry date and time"))
            ?: throw ApiError(Codes.BAD_REQUEST, "Please provide a valid expiry date and time")
        if (endsAt <= s.now()) throw ApiError(Codes.BAD_REQUEST, "The expiry time must be greater than current time")
        val options = try {
            JsonParser.parseString(req.require(AppConstants.POLL_OPTIONS, "the options")).asJsonArray.map { it.asString.trim() }
        } catch (e: ApiError) {
            throw e
        } catch (e: Exception) {
            throw ApiError(Codes.BAD_REQUEST, "Please provide the options as a list")
        }
        if (options.size !in MIN_OPTIONS..MAX_OPTIONS) throw ApiError(Codes.BAD_REQUEST, "A poll needs $MIN_OPTIONS to $MAX_OPTIONS options")
        if (options.any { it.isEmpty() }) throw ApiError(Codes.BAD_REQUEST, "Please fill in every option")
        if (options.map { it.lowercase() }.distinct().size != options.size) throw ApiError(Codes.BAD_REQUEST, "The options must be different")
        val poll = s.polls.insert { id -> Poll(id, property.id, user.id, subject, endsAt, s.now()) }
        options.forEach { name -> s.pollOptions.insert { id -> PollOption(id, poll.id, name) } }
        for (m in s.residents(property.id)) {
            s.notify(m.studentId, AppConstants.NOTIFICATION_TYPE_POLL, "New poll", subject, poll.id, property.id)
        }
        return ok(linkedMapOf("poll_id" to poll.id.toString()), "Poll created successfully")
    }

    /** The caller's polls by group key; staff need PERMISSION_POLLS or PERMISSION_ADD_POLL. */
    private fun groups(req: Request): Triple<State, User, Map<String, List<Poll>>> {
        val s = req.state
        val user = req.requireUser()
        val property = req.requireProperty(user)
        if (user.role == AppConstants.STAFF && s.permissionsOf(user, property).none { it == AppConstants.PERMISSION_POLLS || it == AppConstants.PERMISSION_ADD_POLL }) {
            throw ApiError(Codes.FORBIDDEN, "You are not allowed to see polls")
        }
        val now = s.now()
        val polls = s.polls.filter { it.propertyId == property.id && !it.deleted }
        val newest = compareByDescending<Poll> { it.endsAt }.thenByDescending { it.id }
        return Triple(s, user, linkedMapOf(
            AppConstants.ACTIVE_POLL to polls.filter { now < it.endsAt }.sortedWith(compareByDescending<Poll> { it.createdAt }.thenByDescending { it.id }),
            AppConstants.RECENTLY_ENDED_POLL to polls.filter { it.endsAt <= now && now - it.endsAt < RECENT_MS }.sortedWith(newest),
            AppConstants.ENDED_POLL to polls.filter { now - it.endsAt >= RECENT_MS }.sortedWith(newest)
        ))
    }

    private fun find(s: State, req: Request, property: Property): Poll =
        s.polls[req.requireInt(AppConstants.POLL_ID, "poll id")]?.takeIf { it.propertyId == property.id && !it.deleted }
            ?: throw ApiError(Codes.NOT_FOUND, "Poll not found")
}
