;; Stand-in for hickory.select (no registry here serves hickory): only the selectors that
;; vk-parser.core calls. A selector is a function of a node and its parent.
(ns hickory.select)

(defn tag
  [t]
  (fn [node _] (= (keyword t) (:tag node))))

(defn attr
  ([k] (attr k (constantly true)))
  ([k pred]
   (fn [node _]
     (let [v (get (:attrs node) k)]
       (boolean (and v (pred v)))))))

(defn child
  "Matches a node that selector matches and whose parent parent-selector matches."
  [parent-selector selector]
  (fn [node parent]
    (boolean (and parent (selector node parent) (parent-selector parent nil)))))

(defn select
  "Every map node of the tree, root included, that the selector matches, in document order."
  [selector tree]
  (letfn [(walk [node parent]
            (when (map? node)
              (cond->> (mapcat #(walk % node) (:content node))
                (selector node parent) (cons node))))]
    (vec (walk tree nil))))
