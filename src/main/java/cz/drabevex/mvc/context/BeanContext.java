/*
 * Editing context for beans with Integer keys. Save and delete run through the named actions and
 * clear the dirty state only on success. Next and previous navigation applies to `EntryBean`s and
 * finds the neighbouring record by master id and order value. `chooseRenderMode` decides between
 * an editable and a read-only form by scanning the other DWR script sessions. Those sessions
 * publish, as attributes, the ids of the bean and of its parents that they are editing. After a
 * save, `signalModificationWarning` pushes a warning to open parent and child form pages that show
 * related beans.
 */
package cz.drabevex.mvc.context;

import cz.drabevex.mvc.bean.Bean;
import cz.drabevex.mvc.bean.EntryBean;
import cz.drabevex.mvc.bean.core.ExampleBean;
import cz.drabevex.mvc.dwr.util.PageUtil;
import cz.drabevex.mvc.interfaces.BeanService;
import cz.drabevex.mvc.messages.ConcurrentBeanAccessWarning;
import cz.drabevex.mvc.messages.Messages;
import cz.drabevex.mvc.messages.SimultaneousModificationWarning;
import cz.drabevex.mvc.messages.SuccessMessage;
import cz.drabevex.mvc.util.NumberUtils;
import cz.drabevex.mvc.util.TextUtils;

import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;
import org.directwebremoting.Browser;
import org.directwebremoting.Container;
import org.directwebremoting.ScriptSession;
import org.directwebremoting.ScriptSessionFilter;
import org.directwebremoting.ServerContextFactory;
import org.directwebremoting.WebContext;
import org.directwebremoting.WebContextFactory;
import org.directwebremoting.annotations.RemoteMethod;
import org.directwebremoting.extend.ScriptSessionManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.MessageSource;

public abstract class BeanContext<B extends Bean, BE extends ExampleBean> extends BaseBeanContext<B, BeanService<B, BE>, Integer> {
    
    @Override
    @RemoteMethod
    public void saveBean() {
        // The dirty state is reset only when the action reports success, so a failed save leaves
        // the unsaved changes flagged.
        if (invokeAction(saveAction.actionName, null)) {
            resetDirty();
        }
    }

    @Override
    @RemoteMethod
    public void deleteBean() {
        if (invokeAction(deleteAction.actionName, null)) {
            resetDirty();
        }
    }
    
    @Override
    @RemoteMethod
    public void loadNextBean() {
        // Messages are cleared first. Nothing loads for a bean that is not an `EntryBean` or is
        // already the last one, and errors are passed to `dispatchError`.
        try {
            messages.clear();
            if (bean instanceof EntryBean) {
                EntryBean entryBean = (EntryBean)bean;
                if (!entryBean.isLast()) {
                    doLoadNextBean(entryBean);
                }
            }
        } catch (Throwable e) {
            throw dispatchError(e);
        }
     }
    
    protected void doLoadNextBean(EntryBean entryBean) {
        // The neighbour is the record with the same master id and an order value one higher, for
        // example 4 becomes 5. The sum is narrowed to short. Zero or several matches leave the
        // current bean in place.
        BE example = beanService.createExample();
        example.createRequiredCriteria("masterId", entryBean.getMasterId());
        example.createRequiredCriteria("poradi", (short) (entryBean.getPoradi() + 1));
        List<B> beans = beanService.list(example);
        if (beans.size() == 1) {
            loadBeanInline(beans);
        }
    }
    
    private void loadBeanInline(List<B> beans) {
        // The order matters: the bean is reloaded by id and initialised before `chooseRenderMode`.
        // That way the concurrency check and the ids this session publishes refer to the new bean,
        // and `resetDirty` runs last.
        createBeanFromId(beans.get(0).getId());
        initBeanContextAfterLoad();
        initBeanAfterLoad();
        chooseRenderMode();
        showBean();
        resetDirty();
    }
    
    @Override
    @RemoteMethod
    public void loadPrevBean() {
        try {
            messages.clear();
            if (bean instanceof EntryBean) {
                EntryBean entryBean = (EntryBean)bean;
                if (!entryBean.isFirst()) {
                    doLoadPrevBean(entryBean);
                }
            }
        } catch (Throwable e) {
            throw dispatchError(e);
        }
     }
    
    protected void doLoadPrevBean(EntryBean entryBean) {
        BE example = beanService.createExample();
        example.createRequiredCriteria("masterId", entryBean.getMasterId());
        // Same lookup as `doLoadNextBean`, but with the order value one lower.
        example.createRequiredCriteria("poradi", (short) (entryBean.getPoradi() - 1));
        List<B> beans = beanService.list(example);
        if (beans.size() == 1) {
            loadBeanInline(beans);
        }
    }

    @Override
    protected void chooseRenderMode() {
        // 1 = editable form, 0 = read-only
        if (hasWritePermission()) {
            render = 1;
        } else {
            render = 0;
        }
        // check concurrent usage
        if (bean.notEmpty() && render == 1 && !hasConcurrentAccess()) {
            // These regexes match pages of the form "<module>.form" for any parent or child
            // module. With an empty context list the group is empty and any form page matches.
            final String parentFormsExpr = ".*(" + TextUtils.join("|", parentContexts) + ")[.]form.*";
            final String childFormsExpr = ".*(" + TextUtils.join("|", childContexts) + ")[.]form.*";
            final WebContext webContext = WebContextFactory.get();

            // The DWR script session manager provides the script sessions of all connected pages,
            // not only those of the current user.
            Container container = ServerContextFactory.get().getContainer();
            ScriptSessionManager manager = container.getBean(ScriptSessionManager.class);
            // `ssId` excludes this page itself. `sId` lets pages from the same HTTP session edit
            // together: a conflict needs another session whose stored "sessionId" is missing or
            // differs.
            String ssId = webContext.getScriptSession().getId();
            String sId = webContext.getSession().getId();
            sessions:
            for (ScriptSession ps : manager.getAllScriptSessions()) {
                if (ps == null || ps.isInvalidated() || ps.getId().equals(ssId)) {
                    continue;
                }
                String sessionId = (String)ps.getAttribute("sessionId");
                // Another open copy of the same form that published this bean's id forces
                // read-only. The break leaves the whole scan, so at most one warning is added.
                if (ps.getPage().contains(webContext.getCurrentPage())) {
                    Integer id = (Integer)ps.getAttribute(getContextBeanIdParam());
                    if (NumberUtils.isNotZero(id) && (sessionId == null || !(sId.equals(sessionId))) && NumberUtils.isSame(id, bean.getId())) {
                        render = 0;
                        messages.add(new ConcurrentBeanAccessWarning((String)ps.getAttribute("userName")));
                        break;
                    }
                }
                // A parent form page conflicts when the id it published for a parent module equals
                // this context's id for that parent.
                if (ps.getPage().matches(parentFormsExpr)) {
                    for (String parentModule : parentContexts) {
                        Integer id = (Integer)ps.getAttribute(getContextBeanIdParam(parentModule));
                        if (NumberUtils.isNotZero(id)) {
                            Integer parentId = getContextBeanId(parentModule);
                            if ((sessionId == null || !(sId.equals(sessionId))) && NumberUtils.isSame(id, parentId)) {
                                render = 0;
                                messages.add(new ConcurrentBeanAccessWarning((String)ps.getAttribute("userName")));
                                break sessions;
                            }
                        }
                    }
                }
                // Likewise for child form pages, compared with this context's ids for its child
                // modules.
                if (ps.getPage().matches(childFormsExpr)) {
                    for (String childModule : childContexts) {
                        Integer id = (Integer)ps.getAttribute(getContextBeanIdParam(childModule));
                        if (NumberUtils.isNotZero(id)) {
                            Integer childId = getContextBeanId(childModule);
                            if ((sessionId == null || !(sId.equals(sessionId))) && NumberUtils.isSame(id, childId)) {
                                render = 0;
                                messages.add(new ConcurrentBeanAccessWarning((String)ps.getAttribute("userName")));
                                break sessions;
                            }
                        }
                    }
                }
            }
            // Only a page that stayed editable publishes its bean id, its parents' ids, the user
            // name and the HTTP session id. Other sessions read these in their own run of this
            // method. Child ids are not published.
            if (render == 1) {
                webContext.getScriptSession().setAttribute(getContextBeanIdParam(), bean.getId()); // set id of current bean
                for (String parentModule : parentContexts) { // set id of current bean parents
                    Integer parentId = getContextBeanId(parentModule);
                    webContext.getScriptSession().setAttribute(getContextBeanIdParam(parentModule), parentId);
                }
                webContext.getScriptSession().setAttribute("userName", getLoggedUserName());
                webContext.getScriptSession().setAttribute("sessionId", sId);
            }
        }
        // A page that no longer edits a saved bean withdraws the ids it published for it.
        if (render == 0 || bean.empty()) {
            ScriptSession own = WebContextFactory.get().getScriptSession();
            own.removeAttribute(getContextBeanIdParam());
            for (String parentModule : parentContexts) {
                own.removeAttribute(getContextBeanIdParam(parentModule));
            }
        }
    }

    /**
     * Defaults to true, so the form is editable unless a subclass overrides this or a concurrent
     * editor is found.
     */
    protected boolean hasWritePermission() {
        return true;
    }

    protected boolean hasReadPermission() {
        return true;
    }

    @Override
    public void invokeSaveMethod() {
        // After saving, related open pages are warned that their data changed.
        getBeanService().save(bean);
        signalModificationWarning();
    }

    @Override
    protected Integer resolveId(String idString) {
        // An empty or null string gives 0, and "42" gives 42. A non-numeric string throws
        // `NumberFormatException`.
        if (StringUtils.isNotEmpty(idString)) {
            return new Integer(idString);
        } else {
            return 0;
        }
    }

    protected void signalModificationWarning() {
        // Only editable contexts send warnings. Parent form pages are chosen by their "<parent>Id"
        // attribute matching this context's parent id. Child form pages are chosen by their
        // "<thisModule>Id" attribute matching this bean's id. Each task serves as both the page
        // filter and the script to run.
        if (render == 1) {
            for (String parentModule : parentContexts) {
                Integer parentId = getContextBeanId(parentModule);
                SignalSimultaneousModificationWarningTask task = new SignalSimultaneousModificationWarningTask(parentId, parentModule, messageSource, getLocale());
                Browser.withPageFiltered("/" + parentModule + ".form", task, task);
            }
            for (String childModule : childContexts) {
                SignalSimultaneousModificationWarningTask task = new SignalSimultaneousModificationWarningTask(bean.getId(), getModule(), messageSource, getLocale());
                Browser.withPageFiltered("/" + childModule + ".form", task, task);
            }
        }
    }

    /**
     * Warns the browser pages whose "<module>Id" attribute equals the modified bean id.
     */
    private static class SignalSimultaneousModificationWarningTask implements Runnable, ScriptSessionFilter {
        Integer beanId;
        String module;
        MessageSource messageSource;
        Locale locale;
        SignalSimultaneousModificationWarningTask(Integer beanId, String module, MessageSource messageSource, Locale locale) {
            this.beanId = beanId;
            this.module = module;
            this.messageSource = messageSource;
            this.locale = locale;
        }
        @Override
        public boolean match(ScriptSession ps) {
            // Invalidated sessions never match, and a null or zero id is rejected before the
            // comparison.
            Integer id = (Integer)ps.getAttribute(module + "Id");
            return !ps.isInvalidated() && NumberUtils.isNotZero(id) && NumberUtils.isSame(id, beanId);
        }
        @Override
        public void run() {
            // Runs for each page that `match` selects and pushes the warning formatted with the
            // message source and the locale captured when the task was built, that is, the saving
            // user's locale.
            PageUtil.showMessages(Messages.getInstance().add(new SimultaneousModificationWarning()).formatMessages(messageSource, locale));
        }
    }

    /**
     * When true, `chooseRenderMode` skips both the scan of other sessions and the publishing of
     * ids.
     */
    private boolean concurrentAccess = false;

    public boolean hasConcurrentAccess() {
        return concurrentAccess;
    }

    public void setConcurrentAccess(boolean concurrentAccess) {
        this.concurrentAccess = concurrentAccess;
    }

    private final Logger log = LoggerFactory.getLogger(BeanContext.class);

    @Override
    public void invokeDeleteMethod() {
        // Unlike save, delete sends no modification warnings to related pages.
        getBeanService().delete(bean);
    }

    @Override
    public void addDeleteSuccessMessage() {
        // The success message is added as the key "message.bean.deleted".
        messages.add(new SuccessMessage("message.bean.deleted"));
    }
}
