;; Stand-in for hickory.core (no registry here serves hickory): only parse and as-hickory,
;; with the HTML parsing handed on to jsoup.
(ns hickory.core
  (:import [org.jsoup Jsoup]
           [org.jsoup.nodes Document Element TextNode]))

(defn parse
  "Parses HTML text into a jsoup Document."
  [s]
  (Jsoup/parse ^String s))

(defn as-hickory
  "Turns a parsed document into hickory maps; text nodes become plain strings."
  [node]
  (let [children #(vec (keep as-hickory (.childNodes ^org.jsoup.nodes.Node %)))]
    (cond
      (instance? Document node) {:type :document :content (children node)}
      (instance? Element node) {:type :element
                                :tag (keyword (.tagName ^Element node))
                                :attrs (into {} (map (fn [a] [(keyword (.getKey a)) (.getValue a)]))
                                             (.attributes ^Element node))
                                :content (children node)}
      (instance? TextNode node) (.getWholeText ^TextNode node))))
