/*
 * Stand-in for the Amplitude engagement SDK's JS core (its guides-and-surveys engine), which is not
 * here. It implements what the Kotlin side calls: window.engagement, globalThis.nudgeActions,
 * locationActions, shareLinkActions and viewHierarchyMutationActions, and it calls back only through
 * what the Kotlin side installs: EngagementNative.*, the boot integrations' track, localStorage,
 * console and timers. Items come from the engagement server (stubs/java/stubs/server/EngagementServer).
 * The README's Engagement sections describe both sides.
 * Written in the subset of JavaScript that Rhino 1.9.2 runs (no class, async/await or for-of).
 */
(function (global) {
  var STATE_KEY = 'amp_engagement_state';
  var SNOOZE_MS = 24 * 3600 * 1000;
  var PERIOD_MS = { minute: 60000, hour: 3600000, day: 86400000, week: 604800000, month: 2592000000 };
  // A nudge closed on this screen shows again on it only through one of these triggers.
  var EXPLICIT = ['event', 'rage_click', 'user_confusion', 'element_clicked', 'after_time', 'smart_delay'];
  var OWN_EVENT = '[Engagement] ';

  var s = {
    config: {}, enabled: true, booted: false, user: null, integrations: [], items: [], theme: null, themes: {},
    themeMode: 'auto', location: { href: '', pathname: '', search: '' }, active: {}, responses: {},
    callbacks: {}, sim: null, bypassThrottles: false, closedHere: {}, suppressed: {},
    screenTimers: [], refreshTimer: null, mutationTimer: null, lastTrigger: null,
  };

  function log(level, msg) { EngagementNative.log(level, String(msg)); }

  // ---- persistent per-nudge state: completed, dismissed, snoozedUntil, shows (times), currentStep
  function loadState() {
    try { return JSON.parse(localStorage.getItem(STATE_KEY) || '{}') || {}; } catch (e) { return {}; }
  }
  function nudgeState(id) { var all = loadState(); return all[id] || {}; }
  function updateState(id, fn) {
    var all = loadState();
    all[id] = fn(all[id] || {}) || {};
    localStorage.setItem(STATE_KEY, JSON.stringify(all));
  }

  // ---- server
  function http(path, cb) {
    var url = s.config.serverUrl + path;
    EngagementNative.http('GET', url, JSON.stringify({ Authorization: 'Api-Key ' + s.config.apiKey, Accept: 'application/json' }), null,
      function (status, body) {
        if (status < 200 || status > 299) { log('warn', 'GET ' + path + ' failed: ' + status + ' ' + body); cb(null); return; }
        try { cb(JSON.parse(body)); } catch (e) { log('error', 'bad JSON from ' + path + ': ' + e); cb(null); }
      });
  }
  function query() {
    var u = s.user || {};
    return '?locale=' + encodeURIComponent(s.config.locale || '') + (u.user_id ? '&user_id=' + encodeURIComponent(u.user_id) : '') +
      (u.device_id ? '&device_id=' + encodeURIComponent(u.device_id) : '');
  }
  function fetchItems(then) {
    http('/sdk/v1/items' + query(), function (res) {
      if (res) {
        s.items = res.items || [];
        s.theme = res.theme || null;
        s.themes = res.themes || {};
        // Nudges on screen whose content changed (a new language, say) show it at the step they are at.
        Object.keys(s.active).forEach(function (id) {
          var fresh = byVariant(Number(id));
          if (fresh && JSON.stringify(fresh) !== JSON.stringify(s.active[id].nudge)) render(fresh, s.active[id].stepIndex);
        });
      }
      if (then) then(res);
    });
  }
  function byVariant(id) { return s.items.filter(function (n) { return n.variantId === id; })[0] || null; }
  function byKey(key) {
    return s.items.filter(function (n) { return n.flagKey === key || String(n.variantId) === String(key); })[0] || null;
  }
  // The nudge from the loaded items, else from the server's preview endpoint.
  function findNudge(param, value, cb) {
    var found = param === 'variantId' ? byVariant(Number(value)) : byKey(value);
    if (found) { cb(found); return; }
    http('/sdk/v1/preview' + query() + '&' + param + '=' + encodeURIComponent(value), function (res) { cb(res && res.item); });
  }

  // ---- matching rules
  function globToRegExp(glob) {
    return new RegExp('^' + glob.split('*').map(function (p) { return p.replace(/[.+?^${}()|[\]\\]/g, '\\$&'); }).join('.*') + '$', 'i');
  }
  function matchesUrl(rule, href) {
    var url = rule.url || '';
    switch (rule.matchType) {
      case 'SIMPLE': return href.replace(/\/+$/, '').toLowerCase() === url.replace(/\/+$/, '').toLowerCase();
      case 'EXACT': return href === url;
      case 'CONTAINS': return href.indexOf(url) >= 0;
      case 'STARTS_WITH': return href.indexOf(url) === 0;
      case 'ENDS_WITH': return href.length >= url.length && href.lastIndexOf(url) === href.length - url.length;
      case 'PATTERN': return globToRegExp(url).test(href);
      case 'REGEX': try { return new RegExp(url).test(href); } catch (e) { return false; }
      default: return false;
    }
  }
  // Shows where some include rule matches (or there is none) and no exclude rule matches.
  function passesPageTargeting(nudge, href) {
    var rules = (nudge.pageTargeting && nudge.pageTargeting.configs) || [];
    var includes = rules.filter(function (r) { return !r.isExclude; });
    return (includes.length === 0 || includes.some(function (r) { return matchesUrl(r, href); })) &&
      !rules.some(function (r) { return r.isExclude && matchesUrl(r, href); });
  }
  // Hidden while an include rule matches or an exclude rule does not.
  function shouldTemporarilyHide(nudge, href) {
    var rules = (nudge.temporarilyHideTargeting && nudge.temporarilyHideTargeting.configs) || [];
    return rules.some(function (r) { return r.isExclude ? !matchesUrl(r, href) : matchesUrl(r, href); });
  }
  function anchorOf(step) {
    var ff = step && step.formFactor;
    if (!ff) return null;
    if (ff.type === 'pin') return (ff.anchorSelector && ff.anchorSelector.selector) || null;
    if (ff.type === 'tooltip') return (ff.anchorSelector && ff.anchorSelector.selector) || ff.anchor || null;
    return null;
  }
  // The host elements a nudge needs on screen: its step's anchor and its element_appeared selector.
  function selectorsFor(nudge, stepIndex, withTrigger) {
    var anchor = anchorOf(nudge.steps[stepIndex]);
    var tc = nudge.triggerConfig || {};
    return (anchor ? [anchor] : []).concat(withTrigger && tc.type === 'element_appeared' ? [tc.data.selector] : []);
  }
  // cb(true) when every selector finds an element on the current screen (findElement answers later).
  function allFound(selectors, cb) {
    if (selectors.length === 0) { cb(true); return; }
    EngagementNative.findElement(selectors[0], function (rect) { if (rect == null) cb(false); else allFound(selectors.slice(1), cb); });
  }
  // trigger: {kind: boot|location|mutation|refresh|timer|event|rage_click|user_inactive|click, event?, identifier?, variantId?}
  function matchesTrigger(nudge, trigger) {
    var tc = nudge.triggerConfig || { type: 'immediately' };
    switch (tc.type) {
      case 'immediately': return true;
      case 'none': return false;
      case 'smart_delay': case 'after_time': return trigger.kind === 'timer' && trigger.variantId === nudge.variantId;
      case 'rage_click': return trigger.kind === 'rage_click';
      case 'user_confusion': return trigger.kind === 'user_inactive';
      case 'event': return trigger.kind === 'event' && !!trigger.event && trigger.event.event_type === tc.data.event;
      case 'element_clicked': return trigger.kind === 'click' && trigger.identifier === tc.data.selector;
      case 'element_appeared': return true; // and its element is on screen: see selectorsFor
      default: return false;
    }
  }
  function passesSnooze(nudge) { return !((nudgeState(nudge.variantId).snoozedUntil || 0) > Date.now()); }
  function passesCooldown(nudge) {
    var lc = nudge.lifecycleConfig || {};
    var st = nudgeState(nudge.variantId);
    if (lc.stopShowingIfCompleted && st.completed) return false;
    if (lc.stopShowingIfDismissed && st.dismissed) return false;
    return (lc.cooldownLimits || []).every(function (l) {
      if (l.max == null) return true;
      var since = Date.now() - (PERIOD_MS[l.period] || PERIOD_MS.day) * (l.periodCount || 1);
      return (st.shows || []).filter(function (t) { return t > since; }).length < l.max;
    });
  }
  function eligible(nudge, trigger) {
    var href = s.location.href;
    var explicit = EXPLICIT.indexOf((nudge.triggerConfig || {}).type) >= 0;
    return !nudge.archived && !s.suppressed[nudge.variantId] && !(s.closedHere[nudge.variantId] && !explicit) &&
      passesPageTargeting(nudge, href) && !shouldTemporarilyHide(nudge, href) &&
      (s.bypassThrottles || (passesSnooze(nudge) && passesCooldown(nudge))) && matchesTrigger(nudge, trigger);
  }
  // Shows the first eligible nudge (lowest priority number first) whose elements are on screen,
  // one nudge at a time.
  function evaluate(trigger) {
    s.lastTrigger = trigger;
    if (!s.enabled || !s.booted || Object.keys(s.active).length > 0) return;
    var candidates = s.items.filter(function (n) { return eligible(n, trigger); });
    candidates.sort(function (a, b) { return (a.priority == null ? 1e9 : a.priority) - (b.priority == null ? 1e9 : b.priority); });
    (function next(i) {
      if (i >= candidates.length || Object.keys(s.active).length > 0) return;
      allFound(selectorsFor(candidates[i], 0, true), function (found) {
        if (found && Object.keys(s.active).length === 0) show(candidates[i], 0); else next(i + 1);
      });
    })(0);
  }
  function startScreenTimers() {
    s.screenTimers.forEach(clearTimeout);
    s.screenTimers = s.items.filter(function (n) {
      return n.triggerConfig && (n.triggerConfig.type === 'after_time' || n.triggerConfig.type === 'smart_delay');
    }).map(function (n) {
      var tc = n.triggerConfig;
      var ms = tc.type === 'smart_delay' ? 3000 : tc.data.value * (tc.data.unit === 'minute' ? 60000 : 1000);
      return setTimeout(function () { evaluate({ kind: 'timer', variantId: n.variantId }); }, ms);
    });
  }

  // ---- showing and closing
  function themeFor(nudge) {
    var mode = s.themeMode === 'darkMode' ? 'darkMode' : 'lightMode';
    return { mode: mode, theme: (nudge.customThemeId != null && s.themes[String(nudge.customThemeId)]) || s.theme || {} };
  }
  function render(nudge, stepIndex) {
    var first = !s.active[nudge.variantId];
    s.active[nudge.variantId] = { nudge: nudge, stepIndex: stepIndex };
    var ok = EngagementNative.renderNudge(JSON.stringify({
      nudge: nudge, stepIndex: stepIndex, theme: themeFor(nudge), surveyResponses: s.responses[nudge.variantId] || {},
    }));
    if (!ok) { delete s.active[nudge.variantId]; return false; }
    updateState(nudge.variantId, function (st) {
      st.currentStep = stepIndex;
      if (first) st.shows = (st.shows || []).concat([Date.now()]);
      return st;
    });
    if (first) track('Shown', nudge, stepIndex);
    track('Step Viewed', nudge, stepIndex);
    if (s.sim && s.sim.simulatedNudge && s.sim.simulatedNudge.variantId === nudge.variantId) simulate(nudge, stepIndex);
    return true;
  }
  function show(nudge, stepIndex) {
    var i = Math.max(0, Math.min(stepIndex || 0, nudge.steps.length - 1));
    return render(nudge, i);
  }
  function close(variantId) {
    if (!s.active[variantId]) return;
    delete s.active[variantId];
    s.closedHere[variantId] = true;
    EngagementNative.closeNudge(variantId);
  }
  function finish(nudge, what) {
    var id = nudge.variantId;
    var stepIndex = s.active[id] ? s.active[id].stepIndex : 0;
    updateState(id, function (st) {
      if (what === 'Completed') st.completed = true;
      if (what === 'Dismissed') st.dismissed = true;
      if (what === 'Snoozed') st.snoozedUntil = Date.now() + SNOOZE_MS;
      return st;
    });
    track(what, nudge, stepIndex);
    close(id);
  }
  function track(what, nudge, stepIndex, extra) {
    var event = {
      event_type: OWN_EVENT + (nudge.type === 'SURVEY' ? 'Survey ' : 'Guide ') + what,
      event_properties: Object.assign({
        variant_id: nudge.variantId, flag_key: nudge.flagKey, title: nudge.title, step_index: stepIndex,
        step_count: nudge.steps.length, screen: s.location.href,
      }, extra || {}),
    };
    s.integrations.forEach(function (i) {
      try { i.track(event); } catch (e) { log('error', 'integration track failed: ' + e); }
    });
  }

  // ---- actions
  function surveyBlock(step) {
    return ((step && step.content) || []).filter(function (b) { return b.type.indexOf('survey_') === 0; })[0] || null;
  }
  function answerOf(r) {
    if (r.type === 'multiselect') return r.textList.concat(r.indexList);
    if (r.type === 'select') return [r.value, r.index];
    return [r.value];
  }
  function compare(operator, answers, operand) {
    var num = function (x) { return typeof x === 'number' ? x : parseFloat(x); };
    var any = function (f) { return answers.some(f); };
    switch (operator) {
      case 'EQUALS': return any(function (a) { return String(a) === String(operand); });
      case 'NOT_EQUALS': return !any(function (a) { return String(a) === String(operand); });
      case 'GREATER_THAN': return any(function (a) { return num(a) > num(operand); });
      case 'GREATER_THAN_OR_EQUAL': return any(function (a) { return num(a) >= num(operand); });
      case 'LESS_THAN': return any(function (a) { return num(a) < num(operand); });
      case 'LESS_THAN_OR_EQUAL': return any(function (a) { return num(a) <= num(operand); });
      case 'CONTAINS': return any(function (a) { return String(a).indexOf(String(operand)) >= 0; });
      case 'NOT_CONTAINS': return !any(function (a) { return String(a).indexOf(String(operand)) >= 0; });
      default: return false;
    }
  }
  // A button that moves on (no action, step_forward or complete) follows the survey block's first
  // matching conditional action, else its default action; any other button keeps its own action.
  function determineAction(step, buttonMeta, response) {
    var own = buttonMeta && buttonMeta.action;
    if (own && own.type !== 'step_forward' && own.type !== 'complete') return own;
    var block = surveyBlock(step);
    if (block && response && response.blockId === block.uuid) {
      var hit = (block.meta.conditionalActions || []).filter(function (c) { return compare(c.operator, answerOf(response), c.operand); })[0];
      if (hit) return hit.action;
    }
    return (block && block.meta.defaultAction) || own || { type: 'complete' };
  }
  function execAction(variantId, action, buttonMeta) {
    var entry = s.active[variantId];
    if (!entry) { log('warn', 'no active nudge ' + variantId); return; }
    var nudge = entry.nudge;
    var i = entry.stepIndex;
    action = action || (buttonMeta && buttonMeta.action) || { type: 'complete' };
    var block = surveyBlock(nudge.steps[i]);
    var response = block && (s.responses[variantId] || {})[block.uuid];
    if (response) track('Question Answered', nudge, i, { block_id: block.uuid, answer: answerOf(response)[0] });
    if (buttonMeta && buttonMeta.label) track('Button Clicked', nudge, i, { label: buttonMeta.label, action: action.type });
    switch (action.type) {
      case 'step_forward': if (i + 1 < nudge.steps.length) render(nudge, i + 1); else finish(nudge, 'Completed'); break;
      case 'step_back': if (i > 0) render(nudge, i - 1); break;
      case 'go_to_step': render(nudge, Math.max(0, Math.min(action.stepIndex, nudge.steps.length - 1))); break;
      case 'complete': finish(nudge, 'Completed'); break;
      case 'dismiss': finish(nudge, 'Dismissed'); break;
      case 'snooze': finish(nudge, 'Snoozed'); break;
      case 'link': EngagementNative.navigate(action.url); finish(nudge, 'Completed'); break;
      case 'click':
        if (action.value.indexOf('://') > 0) EngagementNative.navigate(action.value);
        execAction(variantId, { type: 'step_forward' }, null);
        break;
      case 'callback':
        if (s.callbacks[action.key]) s.callbacks[action.key](); else log('warn', 'no callback ' + action.key);
        finish(nudge, 'Completed');
        break;
      case 'app_review': EngagementNative.requestAppReview(action.packageName || null); finish(nudge, 'Completed'); break;
      default: log('warn', 'unknown action ' + action.type);
    }
  }

  // ---- previews (debug sessions)
  // Works out which show conditions the previewed nudge passes and hands them to the host.
  function simulate(nudge, stepIndex) {
    var href = s.location.href;
    var trigger = s.lastTrigger || { kind: 'location' };
    var tc = nudge.triggerConfig || {};
    var u = s.user || {};
    allFound(selectorsFor(nudge, stepIndex, false), function (pinned) {
      allFound(tc.type === 'element_appeared' ? [tc.data.selector] : [], function (appeared) {
        if (!s.sim || s.sim.simulatedNudge.variantId !== nudge.variantId) return;
        s.sim = {
          simulatedNudge: nudge, currentStepIndex: stepIndex, screen: href || null,
          endUser: { userId: u.user_id || null, deviceId: u.device_id || null, userProperties: u.user_properties || {} },
          passesPageTargeting: passesPageTargeting(nudge, href), passesPinnedElement: pinned,
          shouldTemporarilyHide: shouldTemporarilyHide(nudge, href),
          passesTriggerMatch: s.sim.passesTriggerMatch || (appeared && matchesTrigger(nudge, trigger)),
          passesSnoozedConditions: passesSnooze(nudge), passesCooldown: passesCooldown(nudge), bypassCustomThrottles: s.bypassThrottles,
        };
        pushSimulation();
      });
    });
  }
  function pushSimulation() { EngagementNative.setSimulationContext(s.sim ? JSON.stringify(s.sim) : null); }
  function startDebug(nudge) {
    if (!nudge) { log('warn', 'preview: no such nudge'); return; }
    closeAll();
    s.sim = { simulatedNudge: nudge, currentStepIndex: 0, passesTriggerMatch: false };
    show(nudge, 0);
  }
  function stopDebug() {
    if (s.sim && s.sim.simulatedNudge) close(s.sim.simulatedNudge.variantId);
    s.sim = null;
    pushSimulation();
  }

  function closeAll() { Object.keys(s.active).forEach(function (id) { close(Number(id)); }); }
  function setAutoRefresh(seconds) {
    if (s.refreshTimer != null) clearInterval(s.refreshTimer);
    s.refreshTimer = seconds > 0 ? setInterval(function () { engagement.refresh(); }, seconds * 1000) : null;
  }

  var engagement = {
    boot: function (opts) {
      s.user = opts.user || {};
      s.integrations = opts.integrations || [];
      s.booted = true;
      setAutoRefresh(opts.autoRefreshIntervalSeconds || 0);
      fetchItems(function () { startScreenTimers(); evaluate({ kind: 'boot' }); });
    },
    shutdown: function () {
      closeAll();
      setAutoRefresh(0);
      s.screenTimers.forEach(clearTimeout);
      s.booted = false; s.user = null; s.integrations = []; s.items = []; s.sim = null;
    },
    enable: function () { s.enabled = true; evaluate({ kind: 'refresh' }); },
    disable: function () { s.enabled = false; closeAll(); },
    updateLanguage: function (locale) { s.config.locale = locale; if (s.booted) fetchItems(); },
    setThemeMode: function (mode) {
      s.themeMode = mode;
      Object.keys(s.active).forEach(function (id) { render(s.active[id].nudge, s.active[id].stepIndex); });
    },
    refresh: function () { if (s.booted) fetchItems(function () { evaluate({ kind: 'refresh' }); }); },
    setAutoRefreshInterval: setAutoRefresh,
    // The core's own lifecycle events come back here when an integration tracks them: they trigger nothing.
    forwardEvent: function (event) {
      if (String(event.event_type || '').indexOf(OWN_EVENT) !== 0) evaluate({ kind: 'event', event: event });
    },
    addCallback: function (key, fn) { s.callbacks[key] = fn; },
    _startNudgeDebug: function (opts) {
      findNudge('variantId', opts.nudge.variantId, startDebug);
    },
    _: {
      messageBus: {
        publish: function (topic, payload) {
          var target = payload && payload.event && payload.event.target;
          evaluate({ kind: topic, identifier: target && target.identifier });
        },
      },
    },
    gs: {
      show: function (key, stepIndex) {
        findNudge('key', key, function (n) {
          if (!n) { log('warn', 'show: no guide or survey ' + key); return; }
          if (s.active[n.variantId]) close(n.variantId);
          show(n, stepIndex);
        });
      },
      reset: function (key, stepIndex) {
        var n = byKey(key);
        if (!n) { log('warn', 'reset: no guide or survey ' + key); return; }
        updateState(n.variantId, function () { return {}; });
        delete s.responses[n.variantId];
        delete s.suppressed[n.variantId];
        close(n.variantId);
        show(n, stepIndex);
      },
      closeAll: closeAll,
      list: function () {
        return s.items.map(function (n) {
          var st = nudgeState(n.variantId);
          var status = s.active[n.variantId] ? 'visible' : st.completed ? 'completed' : st.dismissed ? 'dismissed'
            : (st.snoozedUntil || 0) > Date.now() ? 'snoozed' : 'active';
          return { variantId: n.variantId, title: n.title, status: status, totalSteps: n.steps.length };
        });
      },
      getAllGuidesAndSurveys: function () {
        return s.items.map(function (n) {
          var step = nudgeState(n.variantId).currentStep;
          return { variantId: n.variantId, title: n.title, lifeCycleState: { currentStep: step == null ? null : step } };
        });
      },
    },
  };

  global.engagement = engagement;
  global.window = global.window || global;
  global.window.engagement = engagement;

  global.nudgeActions = {
    dismissNudge: function (nudge) { if (s.active[nudge.variantId]) finish(s.active[nudge.variantId].nudge, 'Dismissed'); },
    closeNudge: function (nudge) { close(nudge.variantId); },
    closeNudgeWithoutReactivation: function (nudge) { s.suppressed[nudge.variantId] = true; close(nudge.variantId); },
    execNudgeAction: execAction,
    determineAction: function (step, buttonMeta, response) { return JSON.stringify(determineAction(step, buttonMeta, response)); },
    updateSurveyResponse: function (variantId, response) {
      if (!response) return;
      s.responses[variantId] = s.responses[variantId] || {};
      s.responses[variantId][response.blockId] = response;
    },
    handleLinkTap: function (variantId, stepIndex, url) {
      if (!url) return;
      var entry = s.active[variantId];
      if (entry) track('Link Clicked', entry.nudge, stepIndex, { url: url });
      EngagementNative.navigate(url);
    },
    stopDebugSession: stopDebug,
    restartDebugSession: function () { if (s.sim && s.sim.simulatedNudge) startDebug(s.sim.simulatedNudge); },
    forceTriggerSingleNudge: function (nudge, payload) {
      if (s.active[nudge.variantId]) close(nudge.variantId);
      if (s.sim) s.sim.passesTriggerMatch = true;
      show(nudge, 0);
    },
    sendDirectedTrigger: function (nudge, payload) {
      var t = payload.directedTrigger || {};
      var event = { event_type: t.data && t.data.event, event_properties: (t.data && t.data.properties) || {} };
      if (payload.overrides && payload.overrides.forceShow) {
        global.nudgeActions.forceTriggerSingleNudge(nudge, payload);
      } else {
        evaluate({ kind: 'event', event: event });
      }
    },
    toggleBypassCustomThrottles: function () {
      s.bypassThrottles = !s.bypassThrottles;
      if (s.sim) { s.sim.bypassCustomThrottles = s.bypassThrottles; pushSimulation(); }
    },
  };

  global.locationActions = {
    setLocation: function (location) {
      s.location = { href: location.href || '', pathname: location.pathname || '', search: location.search || '' };
      s.closedHere = {};
      // A nudge on screen whose targeting no longer passes goes away (it may come back later).
      Object.keys(s.active).forEach(function (id) {
        var n = s.active[id].nudge;
        if (!(s.sim && s.sim.simulatedNudge && s.sim.simulatedNudge.variantId === n.variantId) &&
          (!passesPageTargeting(n, s.location.href) || shouldTemporarilyHide(n, s.location.href))) close(Number(id));
      });
      if (s.sim) simulate(s.sim.simulatedNudge, s.sim.currentStepIndex);
      startScreenTimers();
      evaluate({ kind: 'location' });
    },
  };

  global.shareLinkActions = {
    handleShareLink: function (key) {
      if (key == null) return;
      findNudge('key', key, function (n) {
        if (!n) { log('warn', 'share link: no guide or survey ' + key); return; }
        if (s.active[n.variantId]) close(n.variantId);
        show(n, 0);
      });
    },
  };

  // Layout passes come in bursts; element and anchor checks run once the burst is over.
  global.viewHierarchyMutationActions = {
    publishViewHierarchyMutation: function () {
      if (s.mutationTimer != null) clearTimeout(s.mutationTimer);
      s.mutationTimer = setTimeout(function () { s.mutationTimer = null; evaluate({ kind: 'mutation' }); }, 300);
    },
  };

  // Called once by the host after this script: {apiKey, serverUrl, serverZone, locale, logLevel, platform, sdkVersion}.
  global.__engagementInit = function (config) {
    s.config = Object.assign({}, config);
    s.config.serverUrl = String(config.serverUrl || '').replace(/\/+$/, '');
  };
})(globalThis);
